/*
 * Gives pages in a WebView read-only device and app facts through @JavascriptInterface methods,
 * each returning a String. The values come from Build constants, the package manager, notification
 * settings, the private "PrefsLounge" preferences and the AppUtil and PreferencesUtil helpers.
 * On/off answers are the literals "ON" and "OFF". Failures come back as "", "0" or a partial
 * result instead of an exception.
 */
package com.sonyericsson.androidapp.callevio.js;

import androidx.core.app.NotificationManagerCompat;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.sonyericsson.androidapp.callevio.util.AppUtil;
import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;

public class BrowserJavaScript {
    /**
     * No constructor here sets it, so it must be assigned before use. Only the two agreement-date
     * getters check it for null; the version, device ID and notification getters dereference it
     * directly.
     */
    public Context context;

    @JavascriptInterface
    public String getAgreementDateTime() {
        if (this.context == null) {
            return "";
        }
        // Returns "" when no acceptance date is stored under this key.
        return this.context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE).getString("AgreementAcceptDate", "");
    }

    @JavascriptInterface
    public String getAppPushStatus() {
        return PreferencesUtil.isSecSnfEnabled(this.context) ? "ON" : "OFF";
    }

    @JavascriptInterface
    public String getAppVersion() {
        long versionCode;
        Context context = this.context;
        PackageManager packageManager = context.getPackageManager();
        try {
            versionCode = packageManager.getPackageInfo(context.getPackageName(), 1).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            e.getMessage();
            // If the package can't be found, the page gets version "0" instead of an exception.
            versionCode = 0;
        }
        return String.valueOf(versionCode);
    }

    @JavascriptInterface
    public String getBuildDevice() {
        return Build.DEVICE;
    }

    @JavascriptInterface
    public String getBuildModel() {
        return Build.MODEL;
    }

    @JavascriptInterface
    public String getCarrierIdentify() {
        return AppUtil.getCustomerId();
    }

    @JavascriptInterface
    public String getDeviceId() {
        Context context = this.context;
        String xperiaId = AppUtil.getXperiaId(context.getContentResolver(), context);
        // TextUtils.isEmpty treats null and "" the same, so either one falls back to the hashed
        // Android ID.
        if (TextUtils.isEmpty(xperiaId)) {
            xperiaId = PreferencesUtil.getAndroidIdHash(context);
        }
        return xperiaId;
    }

    @JavascriptInterface
    public String getNotificationChannelStatus() {
        Context context = this.context;
        String status = "";
        // A missing channel throws here; whatever was collected so far is returned
        try {
            // Importance 0 is NotificationManager.IMPORTANCE_NONE, meaning the channel is blocked;
            // any other level counts as ON. The result has the form "first|second", for example
            // "ON|OFF". If the first channel is enabled and the second is missing, the result is
            // "ON|".
            if (NotificationManagerCompat.from(context).getNotificationChannel("xlj_push_notification_channel_id_2").getImportance() != 0) {
                status = "ON";
            } else {
                status = "OFF";
            }
            status = status.concat("|");
            if (NotificationManagerCompat.from(context).getNotificationChannel("xlj_verup_notification_channel_id").getImportance() != 0) {
                return status + "ON";
            }
            return status + "OFF";
        } catch (Exception e) {
            e.getMessage();
            return status;
        }
    }

    @JavascriptInterface
    public String getNotificationStatus() {
        boolean areNotificationsEnabled;
        Context context = this.context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later the answer is whether POST_NOTIFICATIONS is granted; earlier
            // versions use the app-level notifications switch.
            areNotificationsEnabled = context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;
        } else {
            areNotificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
        return areNotificationsEnabled ? "ON" : "OFF";
    }

    @JavascriptInterface
    public String getReAgreementDateTime() {
        if (this.context == null) {
            return "";
        }
        return this.context.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE).getString("ReAgreementAcceptDate", "");
    }

    @JavascriptInterface
    public String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }
}
