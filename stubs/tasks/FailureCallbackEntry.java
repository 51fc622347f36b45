// Stand-in for the install and asset-pack client library's entry that runs a failure listener on an executor.
package tasks;

import java.util.concurrent.Executor;

public final class FailureCallbackEntry implements CallbackEntry {
    public final Executor executor;
    public final FailureCallback callback;

    public FailureCallbackEntry(Executor executor, FailureCallback callback) {
        this.executor = executor;
        this.callback = callback;
    }

    @Override
    public void onComplete(PendingTask task) {
        Exception exception = task.getException();
        if (exception != null) {
            executor.execute(() -> callback.onFailure(exception));
        }
    }
}
