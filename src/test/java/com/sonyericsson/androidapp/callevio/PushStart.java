package com.sonyericsson.androidapp.callevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import androidx.test.platform.app.InstrumentationRegistry;
import com.google.firebase.messaging.RemoteMessage;
import com.sonyericsson.androidapp.callevio.prc.PushService;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;

/**
 * The start command's push step (AppStart with -Dstart.push=URL): on the main screen the user grants the
 * notification permission, FCM hands PushService a data message for the URL, and the user opens the inbox
 * and taps the message. Prints the notification manager, the inbox and where the tap leads.
 */
final class PushStart {

    static void run(WebViewActivity activity, String url) throws InterruptedException {
        shadowOf(activity.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        Map<String, String> data = new HashMap<>();
        // A time-based uid keeps each run's message distinct from earlier ones.
        data.put("uid", "start-" + System.currentTimeMillis());
        data.put("title", "Push message");
        data.put("summary", "Opens " + url);
        data.put("url", url);
        System.out.println("-- FCM delivers a push message for " + url);
        Robolectric.buildService(PushService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("to").setData(data).build());
        // Let anything PushService posted to the main thread run before reading the notification
        // manager.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== notification manager");
        for (Notification n : shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("   " + n.getChannelId() + ": " + n.extras.getString(Notification.EXTRA_TITLE) + " / "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        System.out.println("-- pressing the inbox button");
        activity.inboxOverlay.performClick();
        // The inbox fragment appears only after the click is processed, so wait for it.
        Device.idleUntil(() -> activity.helper.inboxFragment != null && activity.helper.inboxFragment.isVisible());
        ViewGroup list = activity.findViewById(R.id.notifications_list);
        System.out.println("== inbox");
        Device.screen(list).forEach(line -> System.out.println("   " + line));
        // An empty inbox leaves nothing to tap, so the step ends here.
        if (list.getChildCount() == 0) {
            return;
        }
        System.out.println("-- tapping the first message");
        list.getChildAt(0).performClick();
        // The list item starts ActionLogSenderActivity rather than opening the URL. That activity
        // is built from the captured intent to see where it sends the user.
        Intent tap = shadowOf(activity).getNextStartedActivity();
        ActionLogSenderActivity sender = Robolectric.buildActivity(ActionLogSenderActivity.class, tap).setup().get();
        Intent open = shadowOf(sender).getNextStartedActivity();
        System.out.println("== ActionLogSenderActivity" + (sender.isFinishing() ? " (finishing)" : "") + " starts " + open);
        // Only a hand-over to WebViewActivity is replayed. An implicit intent has no component and
        // is just printed.
        if (open != null && open.getComponent() != null
                && WebViewActivity.class.getName().equals(open.getComponent().getClassName())) {
            // Delivered to the activity already running instead of building a second one.
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, open);
            Device.idleUntil(() -> activity.webViewFragment.isVisible());
            System.out.println("== WebViewActivity");
            Device.screen(activity.getWindow().getDecorView()).forEach(line -> System.out.println("   " + line));
        }
    }
}
