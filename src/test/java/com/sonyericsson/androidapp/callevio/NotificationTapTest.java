package com.sonyericsson.androidapp.callevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import com.adobe.marketing.mobile.MobileCore;
import com.google.firebase.messaging.RemoteMessage;
import com.sonyericsson.androidapp.callevio.helper.SQLiteHelper;
import com.sonyericsson.androidapp.callevio.prc.PushService;
import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.ConfigServer;

/** A push notification's tap (ActionLogSenderActivity) and dismissal (NotificationCancelService). */
@RunWith(RobolectricTestRunner.class)
public class NotificationTapTest {
    /**
     * The action an inbox tap uses to reach ActionLogSenderActivity.
     */
    private static final String OPENED = "com.sonyericsson.androidapp.callevio.action.OPENED";
    private Application app;
    private NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        app = Device.setUp();
        PreferencesUtil.setUserAgreed(app);
        // Granted so that push() finds a posted notification.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        manager = app.getSystemService(NotificationManager.class);
    }

    /**
     * Delivers an FCM data message to PushService and returns what it posts. It takes the first
     * notification, so it assumes none was posted before.
     */
    private Notification push(String url) {
        Map<String, String> data = new HashMap<>();
        data.put("uid", "m1");
        data.put("title", "Sale");
        data.put("summary", "Today only");
        data.put("url", url);
        Robolectric.buildService(PushService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("to").setData(data).build());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /**
     * Reads a notification row's status. getNotifications takes an activity, so an unstarted
     * FragmentActivity is passed. The row must exist, or get() throws.
     */
    private int status(long id) {
        List<SQLiteHelper.NotificationInfo> rows = SQLiteHelper.getInstance(app).getNotifications(
                Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).get());
        return rows.stream().filter(row -> row.id == id).findFirst().get().status;
    }

    private static ActionLogSenderActivity tap(Intent intent) {
        return Robolectric.buildActivity(ActionLogSenderActivity.class, intent).setup().get();
    }

    @Test
    public void tapOpensTheUrlInWebViewActivityAndMarksTheRowSeen() {
        String url = ConfigServer.BASE + "/pages/news.html?s_tc=camp1";
        // The intent the notification's PendingIntent wraps. Its extra_id is the database row id.
        Intent intent = shadowOf(push(url).contentIntent).getSavedIntent();
        long id = intent.getLongExtra("extra_id", 0);
        ActionLogSenderActivity activity = tap(intent);

        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(url, open.getDataString());
        assertTrue(open.getBooleanExtra("isFromNotificationTapOrInboxTap", false));
        // Status 1 marks the row as seen. The tap also removes the notification.
        assertEquals(1, status(id));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertTrue(activity.isFinishing());
        // The open is tracked with its campaign and DateUtil's timestamp.
        MobileCore.Call opened = MobileCore.calls.stream()
                .filter(call -> "\u30d7\u30c3\u30b7\u30e5\u901a\u77e5\u958b\u5c01\u6642".equals(call.name))
                .reduce((first, second) -> second).get();
        // The campaign comes from the URL's s_tc parameter. The timestamp must be a four-digit
        // year with slashes and 24-hour time, all zero-padded.
        assertEquals("camp1", opened.data.get("&&campaign"));
        assertTrue(String.valueOf(opened.data.get("&&c10")).matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }

    @Test
    public void withoutUrlOrFromAPromotionTheLauncherOpens() {
        // An empty url leaves nothing to open, so the launcher starts instead.
        Intent noUrl = shadowOf(push("").contentIntent).getSavedIntent();
        ActionLogSenderActivity activity = tap(noUrl);
        assertEquals(Launcher.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The promotion action needs no extras. Launcher gets extra_promotion set.
        activity = tap(new Intent("com.sonyericsson.androidapp.callevio.action.OPENED_PROMOTION_AGREE"));
        Intent launcher = shadowOf(activity).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), launcher.getComponent().getClassName());
        assertTrue(launcher.getBooleanExtra("extra_promotion", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void inboxTapOfAnUrlOutsideTheIncludeRulesOpensOutside() {
        String url = "https://example.com/offer";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // The browser is registered for this exact URL, so the implicit VIEW intent has a target.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        // An inbox tap builds its intent directly, marked with extra_from_inbox, rather than from
        // a notification.
        Intent intent = new Intent(OPENED).putExtra("extra_id", 1L).putExtra("extra_url", url)
                .putExtra("extra_from_inbox", true).putExtra("extra_status", 0);
        ActionLogSenderActivity activity = tap(intent);
        Intent outside = shadowOf(activity).getNextStartedActivity();
        // No component: the URL goes to whichever app handles VIEW, not to WebViewActivity.
        assertNull(outside.getComponent());
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(url, outside.getDataString());
    }

    @Test
    public void dismissalMarksTheRowRead() {
        Intent intent = shadowOf(push("https://example.com/a").deleteIntent).getSavedIntent();
        long id = intent.getLongExtra("extra_id", 0);
        // handleIntent runs the service's work synchronously, so the status can be read right
        // after.
        Robolectric.buildIntentService(NotificationCancelService.class, intent).create().handleIntent();
        // Status 2 marks a dismissed row as read.
        assertEquals(2, status(id));

        // The welcome notification's dismissal also clears the unread welcome id.
        PreferencesUtil.setUnreadWelcomeId(app, 7L);
        // extra_app_init marks the welcome notification. Its dismissal resets the unread welcome
        // id to 0.
        Intent welcome = new Intent("com.sonyericsson.androidapp.callevio.action.CANCELLED")
                .putExtra("extra_id", 7L).putExtra("extra_app_init", true);
        Robolectric.buildIntentService(NotificationCancelService.class, welcome).create().handleIntent();
        assertEquals(0, PreferencesUtil.getUnreadWelcomeId(app));
    }
}
