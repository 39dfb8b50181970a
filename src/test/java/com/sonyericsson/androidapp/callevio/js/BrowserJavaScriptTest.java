package com.sonyericsson.androidapp.callevio.js;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.webkit.WebView;
import com.sonyericsson.androidapp.callevio.Device;
import com.sonyericsson.androidapp.callevio.PlayServicesShadow;
import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.WebViewActivity;
import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class BrowserJavaScriptTest {

    @Test
    public void pagesReadTheStoredValuesThroughXljs() throws Exception {
        Application app = Device.setUp();
        PreferencesUtil.setUserAgreed(app);
        // These are the preference files and keys the xljs getters read, so the names must match
        // the ones the app uses.
        app.getSharedPreferences("PrefsLounge", Context.MODE_PRIVATE).edit()
                .putString("AgreementAcceptDate", "2026-01-02T09:00:00+09:00")
                .putString("ReAgreementAcceptDate", "2026-08-01T10:00:00+09:00")
                .putString("AndroidIdHash", "hash-of-android-id").commit();
        // With SECSnf false, getAppPushStatus answers OFF.
        app.getSharedPreferences("SECampService", Context.MODE_PRIVATE).edit().putBoolean("SECSnf", false).commit();
        // getCarrierIdentify reads this system property.
        ShadowSystemProperties.override("ro.oem.key1", "carrier-7");
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        notifications.createNotificationChannel(new NotificationChannel("xlj_push_notification_channel_id_2", "push",
                NotificationManager.IMPORTANCE_DEFAULT));
        // The app-wide switch is off, yet each channel still reports ON or OFF from its own
        // importance.
        shadowOf(notifications).setNotificationsEnabled(false);

        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        // The activity registers the bridge on its WebView under the name xljs, and pages reach it
        // by that name.
        BrowserJavaScript xljs = (BrowserJavaScript) shadowOf((WebView) activity.findViewById(R.id.home_webview))
                .getJavascriptInterface("xljs");

        assertEquals("2026-01-02T09:00:00+09:00", xljs.getAgreementDateTime());
        assertEquals("2026-08-01T10:00:00+09:00", xljs.getReAgreementDateTime());
        assertEquals("OFF", xljs.getAppPushStatus());
        assertEquals("72800", xljs.getAppVersion());
        assertEquals("carrier-7", xljs.getCarrierIdentify());
        // No Xperia services on this device: the Android ID hash stands in.
        assertEquals("hash-of-android-id", xljs.getDeviceId());
        // The version-up channel does not exist: the answer stops after the push channel's state.
        assertEquals("ON|", xljs.getNotificationChannelStatus());
        // A channel with IMPORTANCE_NONE reads as OFF.
        notifications.createNotificationChannel(new NotificationChannel("xlj_verup_notification_channel_id", "verup",
                NotificationManager.IMPORTANCE_NONE));
        assertEquals("ON|OFF", xljs.getNotificationChannelStatus());
        // From API 33 the runtime permission decides, not the app-wide switch.
        assertEquals("OFF", xljs.getNotificationStatus());
        // Granting the permission alone turns the answer to ON, though the app-wide switch is
        // still off.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        assertEquals("ON", xljs.getNotificationStatus());
    }
}
