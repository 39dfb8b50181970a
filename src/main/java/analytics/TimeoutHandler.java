/*
 * Callback run when a wait for acquisition or lifecycle data expires. invoke logs which wait ran
 * out and passes a code to the extension's b.a: 1 when timeoutType is 0, and 2 otherwise. It then
 * returns Unit, as Function0 requires.
 */
package analytics;

import com.adobe.marketing.mobile.analytics.internal.AnalyticsExtension;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import logging.Log;

public final class TimeoutHandler extends Lambda implements Function0 {
    public final AnalyticsExtension extension;
    // 0: acquisition data wait expired; otherwise lifecycle data wait expired.
    public final int timeoutType;

    public TimeoutHandler(AnalyticsExtension extension, int timeoutType) {
        // Arity 0 matches Function0, whose invoke takes no arguments.
        super(0);
        this.timeoutType = timeoutType;
        this.extension = extension;
    }

    @Override
    public final Object invoke() {
        switch (this.timeoutType) {
            case 0:
                Log.debug("Analytics", "AnalyticsExtension", "waitForAcquisitionData - Launch hit delay has expired without referrer data.");
                this.extension.b.a(1);
                return Unit.INSTANCE;
            // Any timeoutType other than 0, not only 1, lands here and passes code 2.
            default:
                Log.debug("Analytics", "AnalyticsExtension", "waitForLifecycleData - Lifecycle timeout has expired without Lifecycle data");
                this.extension.b.a(2);
                return Unit.INSTANCE;
        }
    }
}
