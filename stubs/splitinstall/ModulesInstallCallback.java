// Stand-in for the split-install library's callback Binder of a startModulesInstall request.
package splitinstall;

import tasks.TaskResult;

public final class ModulesInstallCallback extends InstallCallback {
    public ModulesInstallCallback(InstallServiceClient owner, TaskResult result) {
        super(owner, result);
    }
}
