package com.sonyericsson.androidapp.callevio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import com.sonyericsson.androidapp.callevio.ActionLogSenderActivity;
import com.sonyericsson.androidapp.callevio.Device;
import com.sonyericsson.androidapp.callevio.Launcher;
import com.sonyericsson.androidapp.callevio.helper.SQLiteHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** The promotion (agree, re-agree) and welcome notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotificationUtilTest {
    private Application app;
    private ShadowNotificationManager manager;

    @Before
    public void setUp() throws Exception {
        app = Device.setUp();
        // Granted so posted notifications reach the manager.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        manager = shadowOf(app.getSystemService(NotificationManager.class));
    }

    @Test
    public void promotionNotificationsOpenTheLauncherThroughTheTapActivity() {
        NotificationUtil.showPromotionAgreeNotification(app);
        NotificationUtil.showPromotionReagreeNotification(app);
        Notification agree = manager.getNotification(95111213);
        Notification reagree = manager.getNotification(95111214);
        // Both promotions use the version-up channel, not the push channel used by the welcome
        // notification.
        assertEquals("xlj_verup_notification_channel_id", agree.getChannelId());
        assertEquals("xlj_verup_notification_channel_id", reagree.getChannelId());
        // The two promotions differ only in the action of their tap intent.
        Intent tap = shadowOf(agree.contentIntent).getSavedIntent();
        assertEquals(ActionLogSenderActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("com.sonyericsson.androidapp.callevio.action.OPENED_PROMOTION_AGREE", tap.getAction());
        assertEquals("com.sonyericsson.androidapp.callevio.action.OPENED_PROMOTION_REAGREE",
                shadowOf(reagree.contentIntent).getSavedIntent().getAction());
    }

    @Test
    public void welcomeIsStoredUnreadAndShownAgainFromItsRow() {
        NotificationUtil.showNotification(app, true, true, 0);
        // Called with these arguments, showNotification posts nothing.
        assertTrue(manager.getAllNotifications().isEmpty());

        NotificationUtil.showNotification(app, true, false, 0);
        // The welcome notification is stored as an unread row, posted under that row's id, and the
        // id is kept in preferences.
        long id = PreferencesUtil.getUnreadWelcomeId(app);
        assertEquals(1, SQLiteHelper.getInstance(app).getUnreadCount());
        Notification welcome = manager.getNotification((int) id);
        assertEquals("xlj_push_notification_channel_id_2", welcome.getChannelId());
        Intent tap = shadowOf(welcome.contentIntent).getSavedIntent();
        assertEquals(Launcher.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("extra_app_init", false));

        app.getSystemService(NotificationManager.class).cancelAll();
        // After cancelling, showing with the stored id posts the same notification again, built
        // from its row.
        NotificationUtil.showNotification(app, false, false, id);
        assertEquals(welcome.extras.getString(Notification.EXTRA_TITLE),
                manager.getNotification((int) id).extras.getString(Notification.EXTRA_TITLE));
    }
}
