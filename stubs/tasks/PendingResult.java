// Stand-in for the install and asset-pack client library's completion source of a task.
package tasks;

public class PendingResult {
    public final PendingTask task = new PendingTask();

    // Fails the task and notifies its failure listeners.
    public void setException(Exception exception) {
        // A second completion is ignored here, whereas the library throws IllegalStateException.
        task.complete(null, exception);
    }
}
