package app.net;

import app.di.DiContainer;

import functions.UnaryFunction;
import runtime.Checks;
import tasks.CompletionListener;
import tasks.Task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Waits for a device token, retrying with a new single-thread executor until ten attempts have
 * been made.
 */
public final class TokenRetryListener implements CompletionListener {
    public final ExecutorService executor;
    public final UnaryFunction callback;
    public final int retryCount;
    public final RegistrationState state;

    public TokenRetryListener(ExecutorService executorService, UnaryFunction callback, int retryCount, RegistrationState registrationState) {
        this.executor = executorService;
        this.callback = callback;
        this.retryCount = retryCount;
        this.state = registrationState;
    }

    @Override
    public final void onComplete(Task task) {
        Checks.checkNotNullParameter(task, "task");
        // Each listener owns its executor, so it shuts it down before deciding whether to retry.
        this.executor.shutdown();
        // A successful task with a null result counts as a failure and goes to the retry path.
        if (task.isSuccessful() && task.getResult() != null) {
            this.callback.invoke(task.getResult());
            return;
        }
        Exception exception = task.getException();
        // The built message is checked but not otherwise used here.
        final String msg = Checks.concat(exception, "Failed to fetch the Device token: ");
        Checks.checkNotNullParameter(msg, "msg");
        int attempts = this.retryCount;
        // Retry on a fresh executor up to 10 times, then report a missing token.
        if (attempts < 10) {
            int nextAttempt = attempts + 1;
            ExecutorService service = Executors.newSingleThreadExecutor();
            DiContainer diContainer = this.state.registry;
            ((Task) DiContainer.resolve(diContainer, Task.class)).addCompletionListener(service, new TokenRetryListener(service, this.callback, nextAttempt, this.state));
            return;
        }
        // After the last retry the callback receives null, meaning no token was obtained.
        this.callback.invoke(null);
    }
}
