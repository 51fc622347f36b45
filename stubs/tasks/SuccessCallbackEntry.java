// Stand-in for the install and asset-pack client library's entry that runs a success listener on an executor.
package tasks;

import java.util.concurrent.Executor;

public final class SuccessCallbackEntry implements CallbackEntry {
    public final Executor executor;
    public final SuccessCallback callback;

    public SuccessCallbackEntry(Executor executor, SuccessCallback callback) {
        this.executor = executor;
        this.callback = callback;
    }

    @Override
    public void onComplete(PendingTask task) {
        if (task.getException() == null) {
            Object result = task.getResult();
            executor.execute(() -> callback.onSuccess(result));
        }
    }
}
