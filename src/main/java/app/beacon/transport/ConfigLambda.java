/*
 * Gathers four unrelated one-argument callbacks into one Function1, with the variant choosing the
 * behaviour and the three captured objects meaning different things in each case. Variant 0 reads
 * and clears the stored unsent beacons, hands each to a sender and then stores the current beacon
 * if its send failed. Variant 1 handles a configuration download result, either cancelling any
 * pending retry or scheduling a new one after a growing delay. Variant 2 applies downloaded
 * configurations and passes the result to another ConfigLambda. Every other variant submits error
 * handling to an executor.
 */
package app.beacon.transport;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.adobe.marketing.mobile.internal.configuration.ConfigurationExtension;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

// Several one-argument callbacks share this class; variant selects which one runs.
public final class ConfigLambda extends Lambda implements Function1 {

    /**
     * Values 0, 1 and 2 select their own cases; any other value reaches the default case and casts
     * its argument as the error object.
     */
    public final int variant;

    public final Object first;

    public final Object second;

    public final Object third;

    public ConfigLambda(Object first, Object second, Object third, int variant) {
        super(1);
        this.variant = variant;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                boolean success = ((Boolean) obj).booleanValue();
                O0.m_2 sender = (O0.m_2) this.first;
                Context context = (Context) this.second;
                UnsentBeaconStore unsentBeaconStore = new UnsentBeaconStore(context, 0);
                List<BeaconInfo> beacons;
                // Reading and clearing under the store's shared lock means a saveBeacon running at
                // the same moment cannot add an entry that is wiped before it is read.
                synchronized (UnsentBeaconStore.LOCK) {
                    beacons = unsentBeaconStore.loadBeacons();
                    SharedPreferences.Editor editor = context.getSharedPreferences("PRC_PREFERENCE_V2", 0).edit();
                    Intrinsics.checkNotNullExpressionValue(editor, "editor");
                    // loadBeacons treats an empty stored string as no beacons, so the store is
                    // empty after this step.
                    editor.putString("unsent_beacons", "");
                    editor.apply();
                }
                for (BeaconInfo beaconInfo : beacons) {
                    sender.a(beaconInfo, new G0.J_2(2, context, beaconInfo));
                }
                // The failed beacon is stored after the list was read, so it is not resent in this
                // loop and waits for a later flush.
                if (!success) {
                    new UnsentBeaconStore((Context) this.second, 0).saveBeacon((BeaconInfo) this.third);
                }
                return Unit.INSTANCE;
            case 1:
                Map map = (Map) obj;
                X0.b_2 callback = (X0.b_2) this.second;
                ConfigurationExtension configurationExtension = (ConfigurationExtension) this.first;
                // A non-null map means the download succeeded: any scheduled retry is cancelled
                // without interrupting it, and the attempt count that sets the retry delay goes
                // back to zero.
                if (map != null) {
                    Future pendingRetry = configurationExtension.g;
                    if (pendingRetry != null) {
                        pendingRetry.cancel(false);
                    }
                    configurationExtension.g = null;
                    configurationExtension.f = 0;
                    configurationExtension.h(3, callback);
                } else {
                    l3.b_2.Q("Configuration", "Configuration", "Failed to download configuration. Applying Will retry download.");
                    if (callback != null) {
                        // On failure the callback still gets the map already held in c.f, so the
                        // caller is not left waiting on the retry.
                        callback.a((Map) configurationExtension.c.f);
                    }
                    String url = (String) this.third;
                    // The delay grows linearly with consecutive failures: 5000 ms after the first,
                    // 10000 ms after the second and 15000 ms after the third, until a success
                    // resets the count.
                    long delay = ++configurationExtension.f * 5000L;
                    ScheduledFuture<?> future = configurationExtension.e_2.schedule(new D1.e(7, configurationExtension, url), delay, TimeUnit.MILLISECONDS);
                    Intrinsics.checkNotNullExpressionValue(future, "retryWorker.schedule(\n  …it.MILLISECONDS\n        )");
                    // The future is kept so that a later successful download can cancel this
                    // retry.
                    configurationExtension.g = future;
                }
                ((X0.j_2) configurationExtension.a_3).i.c();
                return Unit.INSTANCE;
            case 2:
                Map configurations = (Map) obj;
                ConfigLambda continuation = (ConfigLambda) this.third;
                W0.e configState = (W0.e) this.first;
                // On success the configurations are applied and the current time is recorded under
                // the key in second before the continuation gets f; a null result passes null
                // through to the continuation instead.
                if (configurations != null) {
                    configState.c(configurations);
                    configState.g.put((String) this.second, new Date());
                    continuation.invoke(configState.f);
                } else {
                    continuation.invoke(null);
                }
                return Unit.INSTANCE;
            default:
                X0.i error = (X0.i) obj;
                // The error must be non-null, and handling is submitted to the handler's executor
                // rather than run on the calling thread.
                Intrinsics.checkNotNullParameter(error, "error");
                X0.h handler = (X0.h) this.first;
                handler.f().submit(new G0.i((Function1) this.second, handler, (Class) this.third, error, 1));
                return Unit.INSTANCE;
        }
    }
}
