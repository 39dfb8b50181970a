package com.sonyericsson.androidapp.callevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.firebase.messaging.RemoteMessage;
import com.sonyericsson.androidapp.callevio.prc.PushService;
import com.sonyericsson.androidapp.callevio.util.PreferencesUtil;
import java.util.HashMap;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import standin.ConfigServer;

/** The inbox on the main screen: push messages listed, opened, marked read; the inbox button and back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class InboxTest {
    /**
     * A page on the config server, so loading it and comparing URLs works.
     */
    private static final String PAGE = ConfigServer.BASE + "/pages/news.html";
    private Application app;
    private NotificationManager manager;
    private ActivityController<WebViewActivity> controller;
    private WebViewActivity activity;

    @Before
    public void setUp() throws Exception {
        app = Device.setUp();
        // Agreed, at the server's current revision, so the main screen opens without an agreement
        // prompt.
        PreferencesUtil.setUserAgreed(app);
        PreferencesUtil.setCompareRevisionDate(app, Device.server.revisionDate);
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        manager = app.getSystemService(NotificationManager.class);
        controller = Robolectric.buildActivity(WebViewActivity.class,
                new Intent("com.sonyericsson.androidapp.callevio.action.ACTION_WEB_VIEW")).setup();
        activity = controller.get();
        // The bottom navigation turning visible marks the main screen as ready.
        Device.idleUntil(() -> activity.bottomNavigation.getVisibility() == View.VISIBLE);
    }

    private static void push(String uid, String title) {
        Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("title", title);
        data.put("summary", title + " summary");
        data.put("url", PAGE);
        // A fresh service per message, called the way Firebase delivers a data message.
        Robolectric.buildService(PushService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("to").setData(data).build());
    }

    private ViewGroup openInbox() throws InterruptedException {
        activity.inboxOverlay.performClick();
        // The list is read only once the inbox fragment is visible.
        Device.idleUntil(() -> activity.helper.inboxFragment != null && activity.helper.inboxFragment.isVisible());
        return activity.findViewById(R.id.notifications_list);
    }

    private MenuItem markAllRead() {
        // Idling first lets a pending menu update run before the item's state is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.optionsMenu.findItem(R.id.menu_mark_all_read);
    }

    private boolean greyed(View row) {
        // A read row shows its title in grey; the tests read that colour to tell read from unread.
        int grey = app.getColor(R.color.grey);
        return ((TextView) row.findViewById(R.id.notification_item_title)).getCurrentTextColor() == grey;
    }

    @Test
    public void pushShowsInTheInboxAndItsTapOpensItsUrl() throws Exception {
        push("m1", "Sale");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        // The inbox button's count shows the one unread message.
        assertEquals("1", activity.listText.getText().toString());

        ViewGroup list = openInbox();
        assertEquals(1, list.getChildCount());
        assertTrue(Device.screen(list).toString(), Device.screen(list).contains("text: Sale"));
        assertFalse(greyed(list.getChildAt(0)));

        // The tap marks the row read, cancels its notification and starts ActionLogSenderActivity.
        list.getChildAt(0).performClick();
        assertTrue(greyed(list.getChildAt(0)));
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        Intent tap = shadowOf(activity).getNextStartedActivity();
        // Built by hand from the started intent, since Robolectric does not launch it.
        ActionLogSenderActivity sender = Robolectric.buildActivity(ActionLogSenderActivity.class, tap).setup().get();
        Intent open = shadowOf(sender).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(PAGE, open.getDataString());
        // The sender finishes once it has forwarded the URL.
        assertTrue(sender.isFinishing());

        // Delivered to the running activity, not a new one, so the same activity must leave the
        // inbox for the page.
        controller.newIntent(open);
        Device.idleUntil(() -> activity.webViewFragment.isVisible());
        assertFalse(activity.helper.inboxFragment.isVisible());
        assertEquals(PAGE, shadowOf(activity.webViewFragment.webView).getLastLoadedUrl());
        // With no unread messages the count is hidden.
        assertEquals(View.GONE, activity.listText.getVisibility());
    }

    @Test
    public void emptyHintThenMarkAllReadGreysTheRows() throws Exception {
        ViewGroup list = openInbox();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.inbox_empty_result_hint).getVisibility());
        // Disabled while the inbox is empty.
        assertFalse(markAllRead().isEnabled());

        push("m1", "First");
        push("m2", "Second");
        // The pushed rows reach the list asynchronously, so the test waits for both.
        Device.idleUntil(() -> list.getChildCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.inbox_empty_result_hint).getVisibility());
        assertTrue(markAllRead().isVisible() && markAllRead().isEnabled());

        shadowOf(activity).clickMenuItem(R.id.menu_mark_all_read);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(greyed(list.getChildAt(0)) && greyed(list.getChildAt(1)));
        assertFalse(markAllRead().isEnabled());
        // Marking all read also clears their notifications.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertEquals(View.GONE, activity.listText.getVisibility());
    }

    @Test
    public void backClosesTheInboxToWhereItWasOpened() throws Exception {
        openInbox();
        assertFalse(activity.webViewFragment.isVisible());
        // Invokes the back callback directly, as a back gesture would.
        activity.backCallback.onBackInvoked();
        Device.idleUntil(() -> activity.webViewFragment.isVisible());
        assertFalse(activity.helper.inboxFragment.isVisible());

        // Opening the inbox from settings; back must return to settings, not the web view.
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        Device.idleUntil(() -> activity.settingsFragment.isVisible());
        openInbox();
        assertFalse(activity.settingsFragment.isVisible());
        activity.backCallback.onBackInvoked();
        Device.idleUntil(() -> activity.settingsFragment.isVisible());
        assertFalse(activity.helper.inboxFragment.isVisible());
        assertFalse(activity.webViewFragment.isVisible());
    }
}
