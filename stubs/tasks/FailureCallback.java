// Stand-in for the install and asset-pack client library's failure listener.
package tasks;

public interface FailureCallback {
    void onFailure(Exception exception);
}
