// Stand-in for the split-install library's callback Binder of a startLanguageInstall request.
package splitinstall;

import tasks.TaskResult;

public final class LanguageInstallCallback extends InstallCallback {
    public LanguageInstallCallback(InstallServiceClient owner, TaskResult result) {
        super(owner, result);
    }
}
