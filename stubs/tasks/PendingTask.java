// Stand-in for the install and asset-pack client library's task: a result that listeners wait for.
package tasks;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PendingTask {
    public final Queue<CallbackEntry> listeners = new ConcurrentLinkedQueue<>();
    private final Object lock = new Object();
    private boolean complete;
    private Object result;
    private Exception exception;

    public boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    /**
     * Returns null before completion or after a failure, unlike the library's task, which throws
     * IllegalStateException or RuntimeExecutionException.
     */
    public Object getResult() {
        synchronized (lock) {
            return result;
        }
    }

    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    // A task completes once; later results and failures are ignored.
    boolean complete(Object result, Exception exception) {
        synchronized (lock) {
            if (complete) {
                return false;
            }
            this.complete = true;
            this.result = result;
            this.exception = exception;
        }
        flushListeners();
        return true;
    }

    // Hands each queued entry the outcome once the task is complete; each entry runs once.
    public void flushListeners() {
        if (!isComplete()) {
            return;
        }
        CallbackEntry entry;
        while ((entry = listeners.poll()) != null) {
            entry.onComplete(this);
        }
    }
}
