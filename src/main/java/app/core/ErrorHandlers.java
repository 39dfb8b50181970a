/*
 * Holds one shared coroutine exception handler, built in mode 0, which discards every exception.
 */
package app.core;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class ErrorHandlers {
    public static final ThrowableLogger errorHandler = new ThrowableLogger(CoroutineExceptionHandler.Key, 0);
}
