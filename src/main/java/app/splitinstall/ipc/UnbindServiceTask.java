/*
 * Unbinds from the install service when one is connected and resets the manager's connection
 * state, then always calls onUnbind. It has no callback, so errors from execute are dropped.
 */
package app.splitinstall.ipc;

public final class UnbindServiceTask extends ErrorReportingTask {
    public final SplitInstallManager manager;

    public UnbindServiceTask(SplitInstallManager splitInstallManager) {
        this.manager = splitInstallManager;
    }

    @Override
    public final void execute() {
        if (this.manager.service != null) {
            this.manager.logger.debug("Unbind from service.");
            this.manager.context.unbindService(this.manager.serviceConnection);
            this.manager.bindingInProgress = false;
            this.manager.service = null;
            this.manager.serviceConnection = null;
        }
        this.manager.onUnbind();
    }
}
