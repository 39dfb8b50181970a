package com.sonyericsson.androidapp.callevio.prc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.Icon;
import com.google.firebase.messaging.RemoteMessage;
import com.sonyericsson.androidapp.callevio.ActionLogSenderActivity;
import com.sonyericsson.androidapp.callevio.Device;
import com.sonyericsson.androidapp.callevio.NotificationCancelService;
import com.sonyericsson.androidapp.callevio.helper.SQLiteHelper;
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

/** PushService as FCM starts it: a data message for a user who agreed and opted in. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private Application app;
    private NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        app = Device.setUp();
        PreferencesUtil.setUserAgreed(app);
        // Granted so the service may post, since the checks read what the NotificationManager
        // holds.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        manager = app.getSystemService(NotificationManager.class);
    }

    private static void push(String uid, String url, String imageUrl) {
        Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("title", "Title " + uid);
        data.put("summary", "Summary " + uid);
        data.put("url", url);
        // A null image_url leaves the key out entirely, while uid and url are put even when null.
        if (imageUrl != null) {
            data.put("image_url", imageUrl);
        }
        // Each message gets a freshly created service, and onMessageReceived is called directly.
        Robolectric.buildService(PushService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("to").setData(data).build());
    }

    private List<SQLiteHelper.NotificationInfo> rows() {
        List<SQLiteHelper.NotificationInfo> rows = SQLiteHelper.getInstance(app)
                .getNotifications(Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).get());
        // getNotifications may give null when there are no rows. That case counts as an empty
        // list.
        return rows == null ? List.of() : rows;
    }

    @Test
    public void messageIsStoredAndPosted() {
        push("m1", "https://example.com/a", null);
        SQLiteHelper.NotificationInfo row = rows().get(0);
        assertEquals("m1", row.uid);
        assertEquals("https://example.com/a", row.url);
        assertEquals(0, row.status);

        // The notification is posted under the row id, cast to int.
        Notification n = shadowOf(manager).getNotification((int) row.id);
        assertEquals("xlj_push_notification_channel_id_2", n.getChannelId());
        assertEquals("Title m1", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Summary m1", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(0x7f080127, n.getSmallIcon().getResId());
        // Without image_url the bundled large icon (0x7f080122, scaled down by NotificationCompat) is used.
        assertTrue(n.getLargeIcon().getBitmap().getWidth() > 24);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ActionLogSenderActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("com.sonyericsson.androidapp.callevio.action.OPENED", tap.getAction());
        // The tap carries the row id and url. The dismiss intent below carries only the message
        // uid.
        assertEquals(row.id, tap.getLongExtra("extra_id", 0));
        assertEquals("https://example.com/a", tap.getStringExtra("extra_url"));
        Intent dismiss = shadowOf(n.deleteIntent).getSavedIntent();
        assertEquals(NotificationCancelService.class.getName(), dismiss.getComponent().getClassName());
        assertEquals("com.sonyericsson.androidapp.callevio.action.CANCELLED", dismiss.getAction());
        assertEquals("m1", dismiss.getStringExtra("message_uid"));

        // A message without uid is stored and posted as well.
        push(null, "https://example.com/b", null);
        assertEquals(2, rows().size());
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void imageUrlIsFetchedForTheLargeIcon() {
        // The image comes from the local ConfigServer. Its 24-pixel width tells it apart from the
        // wider bundled icon.
        push("m1", "https://example.com/a", ConfigServer.BASE + "/icons/push.png");
        Icon icon = shadowOf(manager).getAllNotifications().get(0).getLargeIcon();
        // The stand-in serves a 24x24 PNG.
        assertEquals(24, icon.getBitmap().getWidth());
    }

    @Test
    public void storedUidIsDroppedAndNothingIsKeptWithoutAgreementOrOptIn() {
        push("m1", "https://example.com/a", null);
        // A second message with an already stored uid is neither stored nor posted.
        push("m1", "https://example.com/b", null);
        assertEquals(1, rows().size());
        assertEquals(1, shadowOf(manager).getAllNotifications().size());

        // After opting out with SECSnf false, a message is not stored.
        app.getSharedPreferences("SECampService", 0).edit().putBoolean("SECSnf", false).commit();
        push("m2", "https://example.com/c", null);
        // Opt-in is restored, so m3 is refused only because agreement is missing.
        app.getSharedPreferences("SECampService", 0).edit().putBoolean("SECSnf", true).commit();
        app.getSharedPreferences("PrefsLounge", 0).edit().putBoolean("UserAgree", false).commit();
        push("m3", "https://example.com/d", null);
        assertEquals(1, rows().size());
    }

    @Test
    public void removeEventDeletesTheListedRowsAndTheirNotifications() {
        push("a1", "https://example.com/a", null);
        push("b2", "https://example.com/b", null);
        push("c3", "https://example.com/c", null);
        // A url with push_event=remove deletes the rows whose uids are listed in message_id. The
        // empty entry between the commas does not stop c3 from going. The remove message itself is
        // not stored.
        push("x", "https://example.com/?push_event=remove&message_id=a1,,c3", null);
        List<SQLiteHelper.NotificationInfo> rows = rows();
        assertEquals(1, rows.size());
        assertEquals("b2", rows.get(0).uid);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertTrue(shadowOf(manager).getNotification((int) rows.get(0).id) != null);
    }
}
