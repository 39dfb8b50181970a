/*
 * Reads the encrypted asset prc.json and copies its app_name, host and A entries into static
 * fields, which PushRegister.initialize reads to build its client. A missing key leaves that field
 * as it was, and an unreadable file changes nothing.
 */
package com.sonyericsson.androidapp.callevio.prc;

import android.content.Context;

import com.sonyericsson.androidapp.callevio.util.AssetsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PrcDeviceRegister {
    public static String appName;
    public static String host;
    public static String pushAString;

    /**
     * Loading config Json file
     *
     * @param context Context
     */
    public static void loadConfig(Context context) {
        JSONObject config = AssetsUtil.readEncryptedJsonAsset(context, "prc.json");
        if (config == null) {
            return;
        }

        // A JSONException part way through keeps the fields already assigned and skips the rest.
        try {
            if (config.has("app_name")) {
                appName = config.getString("app_name");
            }
            if (config.has("host")) {
                host = config.getString("host");
            }
            if (config.has("A")) {
                pushAString = config.getString("A");
            }
        } catch (JSONException ignored) {
        }
    }
}
