/*
 * Builds Adobe context data for app events and passes it to TrackingHelper, which sends it only
 * when tracking is initialised and a network is up. Every tracking method fills &&c1 with its
 * trigger or label and &&c10 with the current time from DateUtil, adds event-specific keys already
 * written with the && prefix, and swallows exceptions so tracking failures do not reach the
 * caller. Deep links and screens go through trackState, the other events through trackAction,
 * while webViewName and lastTrackedAction are static state shared by all callers.
 */
package com.sonyericsson.androidapp.callevio.adobe;

import com.adobe.marketing.mobile.MobileCore;

import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.sonyericsson.androidapp.callevio.helper.SQLiteHelper;
import com.sonyericsson.androidapp.callevio.util.DateUtil;
import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

public class TrackingWrapper {

    public static String webViewName = "";
    public static String lastTrackedAction = "";

    /**
     * A URL with host h gives Webview(h), and a URL without a host gives Webview(null); when
     * parsing throws, the empty string is returned and webViewName is left unchanged.
     */
    public static String buildWebViewName(String url, boolean setWebviewName) {
        String wName = "";
        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            wName = "Webview(" + host + ")";
            if (setWebviewName)
                webViewName = wName;
        } catch (Exception ex) {
        }

        return wName;
    }

    public static String getWebViewName() {
        return webViewName;
    }

    public static void startLifecycle(AppCompatActivity activity) {
        try {
            if (TrackingHelper.initialized) {
                // The current activity's application is handed to the SDK again before a lifecycle
                // session starts, with no extra context data.
                MobileCore.setApplication(activity.getApplication());
                MobileCore.lifecycleStart(null);
            }
        } catch (Exception ex) { }
    }

    public static void pauseLifecycle() {
        try {
            if (TrackingHelper.initialized) {
                MobileCore.lifecyclePause();
            }
        } catch (Exception ex) { }
    }

    public static void trackDeepLink(String trackingTrigger, String deepLinkUrl) {
        try {
            String decodedDeepLinkUrl = deepLinkUrl;
            try {
                // On a decoding error the raw URL is kept; the decoded form is what every value
                // below is read from.
                decodedDeepLinkUrl = URLDecoder.decode(deepLinkUrl, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            }
            Uri uri = Uri.parse(decodedDeepLinkUrl);

            HashMap data = new HashMap();


            String xlCoi = "";
            try {
                // Opaque URIs throw UnsupportedOperationException here, leaving xlCoi empty so the
                // campaign block is skipped.
                xlCoi = Uri.parse(decodedDeepLinkUrl).getQueryParameter("xl_coi");
            } catch (UnsupportedOperationException ex) {
            }
            if (!TextUtils.isEmpty(xlCoi)) {
                data.put("&&events", "event4");
                String v14 = null;
                List<String> paths = uri.getPathSegments();
                if (paths.size() >= 1) {
                    // Example: segments [shop, news, index.html] give v14 = news, while a lone
                    // [index.html] keeps index.html because there is no parent.
                    String path = paths.get(paths.size() - 1);
                    // An empty or index.html last segment is named by its parent directory
                    if (TextUtils.isEmpty(path) || "index.html".equals(path)) {
                        if (paths.size() >= 2) {
                            path = paths.get(paths.size() - 2);
                        }
                    }
                    v14 = path;
                    data.put("&&v14", v14);
                }
                String v15 = xlCoi;
                data.put("&&v15", v15);
            }

            String c1 = trackingTrigger;
            data.put("&&c1", c1);
            String c2 = uri.toString();
            data.put("&&c2", c2);
            List<String> paths = uri.getPathSegments();
            String pathValue = "/";
            // Each of the first six segments extends a cumulative path: [shop, news, item] gives
            // c3 /shop/, c4 /shop/news/ and c5 /shop/news/item/; deeper segments are ignored and
            // absent levels set no key.
            for (int i = 0; i < 6; i++) {
                if (paths.size() > i) {
                    String path = paths.get(i);
                    pathValue = pathValue + path + "/";
                    if (i == 0) {
                        String c3 = pathValue;
                        data.put("&&c3", c3);
                    } else if (i == 1) {
                        String c4 = pathValue;
                        data.put("&&c4", c4);
                    } else if (i == 2) {
                        String c5 = pathValue;
                        data.put("&&c5", c5);
                    } else if (i == 3) {
                        String c6 = pathValue;
                        data.put("&&c6", c6);
                    } else if (i == 4) {
                        String c7 = pathValue;
                        data.put("&&c7", c7);
                    } else if (i == 5) {
                        String c8 = pathValue;
                        data.put("&&c8", c8);
                    }
                }
            }
            // c9 is the whole query string and is added only when one exists.
            String queryString = uri.getQuery();
            if (!TextUtils.isEmpty(queryString)) {
                String c9 = queryString;
                data.put("&&c9", c9);
            }

            String c10 = DateUtil.format(DateUtil.now());
            data.put("&&c10", c10);

            // v13 repeats the full URI already stored in c2.
            String v13 = uri.toString();
            data.put("&&v13", v13);

            // The trigger doubles as the state name sent to the SDK.
            TrackingHelper.trackState(trackingTrigger, data);
        } catch (Exception ex) { }
    }

    public static void trackScreen(String screenName, boolean updateLastTrackedAction) {
        try {
            HashMap data = new HashMap();
            String c1 = screenName;
            data.put("&&c1", c1);
            String c10 = DateUtil.format(DateUtil.now());
            data.put("&&c10", c10);
            // lastTrackedAction is updated even when the state is later dropped because tracking
            // is off or there is no network.
            if (updateLastTrackedAction) {
                lastTrackedAction = screenName;
            }
            TrackingHelper.trackState(screenName, data);
        } catch (Exception ex) {
        }
    }

    public static void trackLaunch(Context context, String launch, String currentScreen, String lastTrackedAction) {
        try {
            HashMap data = new HashMap();
            // The fixed label is used both as c1 and as the action name below.
            data.put("&&c1", "起動");
            String c10 = DateUtil.format(DateUtil.now());
            data.put("&&c10", c10);

            if (!TextUtils.isEmpty(launch)) {
                data.put("&&campaign", launch);
            }
            // v1 carries the literal D=vid unchanged, and v22 is added even when currentScreen is
            // null.
            String v1 = "D=vid";
            data.put("&&v1", v1);
            String v22 = currentScreen;
            data.put("&&v22", v22);

            // v23 tells whether there are unread messages
            int numMessages = SQLiteHelper.getInstance(context).getUnreadCount();
            // Without user agreement the count is forced to zero, so v23 is 0 even with unread
            // rows; with agreement any count above zero gives 1.
            if (!PreferencesUtil.isUserAgreed(context)) {
                numMessages = 0;
            }
            if (numMessages == 0) {
                String v23 = "0";
                data.put("&&v23", v23);
            } else {
                String v23 = "1";
                data.put("&&v23", v23);
            }

            // The parameter shadows the static lastTrackedAction field, and v24 is sent only when
            // it is non-empty.
            String v24 = lastTrackedAction;
            if (!TextUtils.isEmpty(lastTrackedAction)) {
                data.put("&&v24", v24);
            }

            TrackingHelper.trackAction("起動", data);
        } catch (Exception e) { }
    }

    public static void trackVersionUpgrade(Context context) {
        try {
            HashMap data = new HashMap();
            data.put("&&c1", "バージョンアップ後");
            String c10 = DateUtil.format(DateUtil.now());
            data.put("&&c10", c10);
            // v25 is ON or OFF as worked out by getPushNotificationStatus.
            data.put("&&v25", getPushNotificationStatus(context));
            TrackingHelper.trackAction("バージョンアップ後", data);
        } catch (Exception ex) { }
    }

    public static void trackConsentAgreed(Context context) {
        try {
            HashMap data = new HashMap();
            data.put("&&c1", "利用許諾同意");
            String c10 = DateUtil.format(DateUtil.now());
            data.put("&&c10", c10);
            // event1 marks the consent in the events list.
            data.put("&&events", "event1");
            data.put("&&v25", getPushNotificationStatus(context));
            TrackingHelper.trackAction("利用許諾同意", data);
        } catch (Exception ex) { }
    }

    public static void trackNotificationSettingsChanged(Context context) {
        try {
            HashMap data = new HashMap();
            data.put("&&c1", "通知設定変更時");
            String c10 = DateUtil.format(DateUtil.now());
            data.put("&&c10", c10);
            data.put("&&v25", getPushNotificationStatus(context));
            TrackingHelper.trackAction("通知設定変更時", data);
        } catch (Exception ex) { }
    }

    public static void trackPushNotificationDeleted(String url) {
        try {
            HashMap data = new HashMap();
            data.put("&&c1", "プッシュ通知削除時");
            String c10 = DateUtil.format(DateUtil.now());
            data.put("&&c10", c10);
            // event12 is sent for every deletion, with or without a URL.
            data.put("&&events", "event12");

            if (!TextUtils.isEmpty(url)) {
                try {
                    // The URL is decoded before parsing, with the raw string kept on failure, and
                    // s_tc becomes the campaign only when present and non-empty.
                    url = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                }
                Uri uri = Uri.parse(url);
                String queryString = "";
                try {
                    queryString = uri.getQueryParameter("s_tc");
                } catch (UnsupportedOperationException e) {
                }
                if (!TextUtils.isEmpty(queryString)) {
                    String campaign = queryString;
                    data.put("&&campaign", campaign);
                }
            }
            TrackingHelper.trackAction("プッシュ通知削除時", data);
        } catch (Exception e) { }
    }

    /**
     * Returns ON only when the app's notifications are not blocked, the channel
     * xlj_push_notification_channel_id_2 exists and is not blocked, and
     * PreferencesUtil.isSecSnfEnabled is true; any exception, including the one from a missing
     * channel, gives OFF.
     */
    public static String getPushNotificationStatus(Context context) {
        String pushNotificationState = "OFF";
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            boolean appNotificationSettingsEnabled = notificationManager.getImportance() != NotificationManager.IMPORTANCE_NONE;
            boolean xljPushNotificationChannelEnabled = notificationManager.getNotificationChannel("xlj_push_notification_channel_id_2")
                    .getImportance() != NotificationManager.IMPORTANCE_NONE;
            boolean secSnfEnabled = PreferencesUtil.isSecSnfEnabled(context);
            if (appNotificationSettingsEnabled &&
                    xljPushNotificationChannelEnabled &&
                    secSnfEnabled) {
                pushNotificationState = "ON";
            }
        } catch (Exception e) { }
        return pushNotificationState;
    }

}
