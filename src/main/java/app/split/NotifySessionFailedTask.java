package app.split;

import android.os.Bundle;
import android.os.RemoteException;
import app.splitinstall.ipc.ErrorReportingTask;
import app.splitinstall.ipc.RemotePackService;
import tasks.TaskResult;

/**
 * Reports a failed session to the remote service. The reply arrives through
 * NotifySessionFailedCallback.
 */
public final class NotifySessionFailedTask extends ErrorReportingTask
{
    public final PackServiceClient sessionState;
    public final int sessionId;
    public final TaskResult callback2;

    public NotifySessionFailedTask(PackServiceClient sessionState,
                                   TaskResult callback, int sessionId, TaskResult callback2)
    {
        super(callback);
        this.sessionState = sessionState;
        this.sessionId = sessionId;
        this.callback2 = callback2;
    }

    @Override
    public final void execute()
    {
        try
        {
            RemotePackService service = (RemotePackService) sessionState.connection.service;
            String packageName = sessionState.packageName;
            Bundle bundle = new Bundle();
            bundle.putInt("session_id", sessionId);
            service.notifySessionFailed(packageName, bundle, PackServiceClient.createExtras(),
                    new NotifySessionFailedCallback(sessionState, callback2));
        } catch (RemoteException e)
        {
            PackServiceClient.logger.logFailure(e, "notifySessionFailed");
            callback2.setException(new RuntimeException(e));
        }
    }
}
