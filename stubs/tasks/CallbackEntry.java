// Stand-in for the install and asset-pack client library's queued task listener.
package tasks;

public interface CallbackEntry {
    void onComplete(PendingTask task);
}
