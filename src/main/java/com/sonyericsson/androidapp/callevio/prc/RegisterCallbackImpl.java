/*
 * Builds the attribute JSON the PRC client obtains through the callback that
 * PushRegister.initialize attaches. Version, app version and device model are always present;
 * launch count, launch time, device id and customer id are added only after the user has agreed.
 */
package com.sonyericsson.androidapp.callevio.prc;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.sonyericsson.androidapp.callevio.util.AppUtil;
import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class RegisterCallbackImpl {
    public final Context context;

    public RegisterCallbackImpl(Context context) {
        this.context = context;
    }

    @Keep
    public JSONObject getPRCAttributeValues() {
        boolean isAgree = PreferencesUtil.isUserAgreed(context);
        // make the attributes
        JSONObject values = new JSONObject();
        // A JSONException is swallowed and the partly filled object is still returned.
        try {
            values.put("version", "1.0.0");// attribute name: version
            values.put("app_version", "7.28.00");// attribute name: app_version
            values.put("model", android.os.Build.MODEL);

            if (isAgree) {
                int launchCount = 0;
                long launchTime = 0;
                // Without stored values the launch count defaults to 0 and the launch time to now.
                if (context != null) {
                    launchCount = context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE)
                        .getInt("LaunchCount", 0);
                    launchTime = context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE)
                        .getLong("LaunchTime", System.currentTimeMillis());
                } else {
                    launchTime = System.currentTimeMillis();
                }

                values.put("launch_count", launchCount);// attribute name: launch_count

                // launch_time in seconds
                launchTime = launchTime / 1000L;
                values.put("launch_time", launchTime);// attribute name: launch_time

                // 端末IDの取得
                String deviceId = AppUtil.getXperiaId(context.getContentResolver(),context);
                // A null or empty device id from AppUtil falls back to the hashed Android id.
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = PreferencesUtil.getAndroidIdHash(context);
                }
                values.put("device_id", deviceId);// attribute name: device_id

                String customerId = AppUtil.getCustomerId();
                // A null customer id is sent as an empty string, so the key is always present once
                // the user has agreed.
                if (customerId == null) {
                    customerId = "";
                }
                values.put("customer_id", customerId);
            }

        } catch (JSONException e) {
            // do nothing
        }
        // returns the attribute value.
        return values;
    }
}
