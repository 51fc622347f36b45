// Stand-in for the split-install library's callback Binder of a startInstall request.
package splitinstall;

import tasks.TaskResult;

public final class StartInstallCallback extends InstallCallback {
    public StartInstallCallback(InstallServiceClient owner, TaskResult result) {
        super(owner, result);
    }
}
