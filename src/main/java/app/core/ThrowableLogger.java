/*
 * Acts as a coroutine exception handler whose mode decides what happens to an uncaught throwable.
 * It either drops it, logs a core-initialization line, or logs a UI-service entry with the
 * throwable attached.
 */
package app.core;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

public final class ThrowableLogger extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    public final int mode;

    public ThrowableLogger(CoroutineContext.Key<?> key, int mode) {
        super(key);
        this.mode = mode;
    }

    private final void ignoreException(Throwable throwable) {}

    @Override
    public final void u(Throwable throwable) {
        // mode 0 ignores the exception; the other modes log it
        switch (this.mode) {
            case 0:
                break;
            case 1:
                // Only the message text is logged here, not the stack trace. A null message is
                // concatenated as the text "null".
                l3.b_2.S("MobileCore", "MobileCoreInitializer", "Caught exception - " + throwable.getMessage());
                break;
            default:
                // Every mode other than 0 and 1 lands here and passes the throwable itself along
                // with its message.
                l3.b_2.u("Services", "AEPUIService",
                        "An error occurred while processing the presentation: " + throwable.getMessage(), throwable);
                return;
        }
    }
}
