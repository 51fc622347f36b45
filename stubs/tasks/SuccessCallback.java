// Stand-in for the install and asset-pack client library's success listener.
package tasks;

public interface SuccessCallback {
    void onSuccess(Object result);
}
