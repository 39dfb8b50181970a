/*
 * Handles completion of a Task that should yield a value for callback. A successful non-null
 * result is passed on. Otherwise, until the count reaches 10, a new listener with the count plus
 * one is attached, on a fresh single-thread executor, to a Task resolved from the state's
 * DiContainer. After that the callback gets null.
 */
package app.net;

import app.di.DiContainer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TokenRetryListener implements OnCompleteListener {
    public final ExecutorService executor;
    public final Function1 callback;
    public final int retryCount;
    public final RegistrationState state;

    public TokenRetryListener(ExecutorService executorService, Function1 callback, int retryCount, RegistrationState registrationState) {
        this.executor = executorService;
        this.callback = callback;
        this.retryCount = retryCount;
        this.state = registrationState;
    }

    @Override
    public final void onComplete(Task task) {
        Intrinsics.checkNotNullParameter(task, "task");
        // shutdown lets running work finish but accepts no new tasks, so each retry gets its own
        // new executor.
        this.executor.shutdown();
        if (task.isSuccessful() && task.getResult() != null) {
            this.callback.invoke(task.getResult());
            return;
        }
        int attempts = this.retryCount;
        // Retry on a fresh executor up to 10 times, then report a missing token.
        if (attempts < 10) {
            // Example: a listener made with 9 that fails creates one with 10, and if that one
            // fails too it calls invoke(null).
            int nextAttempt = attempts + 1;
            ExecutorService service = Executors.newSingleThreadExecutor();
            DiContainer diContainer = this.state.registry;
            ((Task) DiContainer.resolve(diContainer, Task.class)).addOnCompleteListener(service, new TokenRetryListener(service, this.callback, nextAttempt, this.state));
            return;
        }
        this.callback.invoke(null);
    }
}
