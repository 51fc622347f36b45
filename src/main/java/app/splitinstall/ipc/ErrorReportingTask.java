/*
 * Runnable base that runs execute and hands any thrown Exception to the optional PendingResult.
 * With no callback, as from the no-argument constructor, exceptions are dropped, and Errors are
 * not caught at all.
 */
package app.splitinstall.ipc;

import androidx.annotation.Nullable;

import tasks.PendingResult;

public abstract class ErrorReportingTask implements Runnable {

    @Nullable
    public final PendingResult callback;

    public abstract void execute();

    public ErrorReportingTask(@Nullable PendingResult pendingResult) {
        this.callback = pendingResult;
    }

    @Override
    public final void run() {
        try {
            execute();
        } catch (Exception e) {
            PendingResult pendingResult = this.callback;
            if (pendingResult != null) {
                pendingResult.setException(e);
            }
        }
    }

    public ErrorReportingTask() {
        this.callback = null;
    }
}
