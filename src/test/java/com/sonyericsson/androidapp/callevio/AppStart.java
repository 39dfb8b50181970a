package com.sonyericsson.androidapp.callevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start command: plays the host's part, starts Launcher as the launcher does (or with the deep link given
 * as -Dstart.url=...), prints what the screen shows, presses Accept when the agreement screen is up, and prints
 * the screen that follows. Run it with `mvn -B test -Dtest=AppStart`. With -Dstart.push=URL it then gives
 * PushService a message for URL, opens the inbox and taps the message (PushStart).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesShadow.class, AdvertisingIdShadow.class})
public class AppStart {

    @Test
    public void start() throws Exception {
        // Must come first: it resets the servers, the app's singletons and WorkManager that
        // Launcher uses as it starts.
        Device.setUp();
        // An empty property means a plain launcher start; anything else is opened as a VIEW deep
        // link.
        String link = System.getProperty("start.url", "");
        Intent intent = link.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        Activity activity = Robolectric.buildActivity(Launcher.class, intent).setup().get();
        View accept = activity.findViewById(R.id.btn_legal_accept);
        // Waits for either the agreement screen or, for a user who already agreed, Launcher
        // handing off to the next activity.
        Device.idleUntil(() -> accept(activity) != null || shadowOf(activity).getNextStartedActivity() != null);
        print(activity);
        if (accept(activity) != null) {
            System.out.println("-- pressing Accept");
            accept(activity).performClick();
            // Peeks rather than takes, so the started intent stays queued for the
            // getNextStartedActivity below.
            Device.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        }
        // Robolectric does not start the next activity itself, so the intent is built into a
        // WebViewActivity by hand.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            Activity shown = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
            // A condition that never holds idles the full ten seconds, letting the page and its
            // requests settle before printing.
            Device.idleUntil(() -> false);
            print(shown);
            if (!System.getProperty("start.push", "").isEmpty()) {
                PushStart.run((WebViewActivity) shown, System.getProperty("start.push"));
            }
        }
        // What the advertising-ID stand-in received from the worker that Accept scheduled.
        Device.idleUntil(() -> !Device.adIdServer.posts.isEmpty());
        System.out.println("== advertising-ID stand-in");
        Device.adIdServer.posts.forEach(post -> System.out.println("   " + post.body));
        // What the push-registration stand-in received: the device's registration and the action-log beacons.
        Device.idleUntil(() -> !Device.prcServer.registrations.isEmpty() && !Device.prcServer.beacons.isEmpty());
        System.out.println("== push-registration stand-in");
        Device.prcServer.registrations.values().forEach(registration -> System.out.println("   " + registration));
        Device.prcServer.beacons.forEach(beacon -> System.out.println("   " + beacon));
    }

    private static View accept(Activity activity) {
        View button = activity.findViewById(R.id.btn_legal_accept);
        // A button that exists but is hidden counts as no button, so a screen past the agreement
        // reads as absent.
        return button != null && button.isShown() ? button : null;
    }

    private static void print(Activity activity) {
        // Marks a finishing activity, which shows whether Launcher closed itself after handing
        // off.
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        for (String line : Device.screen(activity.getWindow().getDecorView())) {
            System.out.println("   " + line);
        }
    }
}
