package com.sonyericsson.androidapp.callevio.prc.beacon;

import prc.beacon.BeaconConfig;
import prc.beacon.BeaconSender;

import app.beacon.transport.AppSettings;

import android.content.Context;

import com.sonyericsson.androidapp.callevio.util.AssetsUtil;

import org.json.JSONObject;

/**
 * Configuration for the PRC action log sender.
 */
public class PrcLogSenderConfig {

	public static String appKey = null;

	public static String appName = null;

	/**
	 * Create new customized PRC LOG uploader.
	 *
	 * @param context context.
	 * @return new customized PRC LOG uploader.
	 */
	public static BeaconSender createSender(Context context) {

		if (appKey == null || appName == null) {
			loadConfig(context);
		}

		AppSettings settings = new AppSettings(appName,
				new BeaconConfig(appKey));
		// Each call builds a new sender with these fixed settings: batches of 3, one retry.
		settings.batchSize = 3;
		settings.retryLimit = 1;
		settings.enabled = false;

		return new BeaconSender(settings);
	}

	/**
	 * Leaves appKey and appName untouched when the asset yields no JSON. optString returns ""
	 * rather than null for a missing key, so after a successful read the fields are never null and
	 * no reload happens.
	 */
	public static void loadConfig(Context context) {
		JSONObject jsonObject = AssetsUtil.readEncryptedJsonAsset(context, "prc_actionlog.json");
		if (jsonObject == null) {
			return;
		}
		appKey = jsonObject.optString("A");
		appName = jsonObject.optString("app_name");
	}
}
