// Stand-in for the split-install library's callback Binder of one request.
package splitinstall;

import android.os.Bundle;

import app.splitinstall.ipc.SplitInstallCallbackStub;
import tasks.TaskResult;

public class InstallCallback extends SplitInstallCallbackStub {
    public final InstallServiceClient owner;
    public final TaskResult result;

    public InstallCallback(InstallServiceClient owner, TaskResult result) {
        this.owner = owner;
        this.result = result;
    }

    // The started session's id completes the request.
    @Override
    public void onStartInstall(int sessionId, Bundle bundle) {
        owner.serviceManager.finishTask(result);
        InstallServiceClient.logger.debug("onStartInstall(%d)", sessionId);
        result.setResult(sessionId);
    }

    @Override
    public void onCancelInstall(int sessionId, Bundle bundle) {
        owner.serviceManager.finishTask(result);
        InstallServiceClient.logger.debug("onCancelInstall(%d)", sessionId);
        result.setResult(sessionId);
    }

    @Override
    public void onRequestInstall(Bundle bundle) {
        owner.serviceManager.finishTask(result);
        InstallServiceClient.logger.debug("onRequestInstall");
        result.setResult(bundle);
    }
}
