/*
 * Starts a bind to the install service, or queues or runs a task, depending on the manager's
 * binding state. With no service and no bind under way, it queues the task, creates a
 * ManagerServiceConnection and calls bindService. While a bind is pending it only queues the task,
 * and once a service is set it runs the task directly. It reads and changes the manager's
 * pendingTasks, service, serviceConnection and bindingInProgress.
 */
package app.splitinstall.ipc;

import android.content.Context;

import java.util.Iterator;

import tasks.PendingResult;

public final class BindServiceTask extends ErrorReportingTask {
    public final SplitInstallManager manager;
    public final ErrorReportingTask task;

    public BindServiceTask(SplitInstallManager splitInstallManager, PendingResult pendingResult, ErrorReportingTask errorReportingTask) {
        super(pendingResult);
        this.manager = splitInstallManager;
        this.task = errorReportingTask;
    }

    @Override
    public final void execute() {
        if (this.manager.service == null && !this.manager.bindingInProgress) {
            this.manager.logger.debug("Initiate binding to the service.");
            this.manager.pendingTasks.add(this.task);
            this.manager.serviceConnection = new ManagerServiceConnection(this.manager);
            this.manager.bindingInProgress = true;
            // On a refused bind the flag is cleared and every queued task, including this one,
            // fails with its own InstallErrorEvent. Tasks without a callback are dropped silently,
            // and the queue is emptied.
            if (!this.manager.context.bindService(this.manager.serviceIntent, this.manager.serviceConnection, Context.BIND_AUTO_CREATE)) {
                this.manager.logger.debug("Failed to bind to the service.");
                this.manager.bindingInProgress = false;
                Iterator it = this.manager.pendingTasks.iterator();
                while (it.hasNext()) {
                    ErrorReportingTask errorReportingTask = (ErrorReportingTask) it.next();
                    InstallErrorEvent installErrorEvent = new InstallErrorEvent();
                    PendingResult pendingResult = errorReportingTask.callback;
                    if (pendingResult != null) {
                        pendingResult.setException(installErrorEvent);
                    }
                }
                this.manager.pendingTasks.clear();
                return;
            }
            return;
        }
        if (this.manager.bindingInProgress) {
            this.manager.logger.debug("Waiting to bind to the service.");
            this.manager.pendingTasks.add(this.task);
            return;
        }
        this.task.run();
    }
}
