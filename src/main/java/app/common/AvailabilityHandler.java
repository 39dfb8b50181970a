/*
 * Checks on request whether the services this app relies on are usable and, for a few failure
 * codes, posts a notification that can open a screen to resolve the problem. The handler runs on
 * the calling thread's looper, or on the main looper when that thread has none. It keeps the
 * application context so the notification does not depend on any caller's activity.
 */
package app.common;

import app.base.LooperHandler;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AvailabilityHandler extends LooperHandler {
    public final Context appContext;
    public final ServicesAvailability availability;

    public AvailabilityHandler(ServicesAvailability availability, Context context) {
        super(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper(), 0);
        this.availability = availability;
        this.appContext = context.getApplicationContext();
    }

    @Override
    public final void handleMessage(Message message) {
        int what = message.what;
        // Only messages with what equal to 1 start a check; any other value is logged and dropped.
        if (what != 1) {
            Log.w("GoogleApiAvailability", "Don't know how to handle this message: " + what);
            return;
        }
        int requiredVersion = ServicesVersion.required;
        ServicesAvailability availability = this.availability;
        int status = availability.checkAvailability(this.appContext, requiredVersion);
        AtomicBoolean atomicBoolean = AvailabilityState.flag;
        // Only statuses 1, 2, 3 and 9 lead to a notification; every other status ends here without
        // any user-visible effect.
        if (status == 1 || status == 2 || status == 3 || status == 9) {
            Intent intent = availability.getErrorResolutionIntent(status, this.appContext, "n");
            // When no resolution intent exists, the notification is still shown, just with a null
            // PendingIntent.
            PendingIntent activity = intent == null ? null : PendingIntent.getActivity(this.appContext, 0, intent, 201326592);
            availability.showErrorNotification(this.appContext, status, activity);
        }
    }
}
