// Stand-in for the install and asset-pack client library's completion source that also takes a result.
package tasks;

public class TaskResult extends PendingResult {
    public void setResult(Object result) {
        // Likewise ignored once complete; the library throws instead.
        task.complete(result, null);
    }
}
