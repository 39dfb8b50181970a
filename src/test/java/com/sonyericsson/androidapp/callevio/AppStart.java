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
 * the screen that follows. Run it with `mvn -B test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Device.setUp();
        String link = System.getProperty("start.url", "");
        Intent intent = link.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        Activity activity = Robolectric.buildActivity(Launcher.class, intent).setup().get();
        View accept = activity.findViewById(R.id.btn_legal_accept);
        Device.idleUntil(() -> accept(activity) != null || shadowOf(activity).getNextStartedActivity() != null);
        print(activity);
        if (accept(activity) != null) {
            System.out.println("-- pressing Accept");
            accept(activity).performClick();
            Device.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            Activity shown = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
            Device.idleUntil(() -> false);
            print(shown);
        }
    }

    private static View accept(Activity activity) {
        View button = activity.findViewById(R.id.btn_legal_accept);
        return button != null && button.isShown() ? button : null;
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        for (String line : Device.screen(activity.getWindow().getDecorView())) {
            System.out.println("   " + line);
        }
    }
}
