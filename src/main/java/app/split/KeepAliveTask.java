package app.split;

import android.os.RemoteException;
import app.splitinstall.ipc.ErrorReportingTask;
import app.splitinstall.ipc.RemotePackService;
import tasks.TaskResult;

/**
 * Sends a keepAlive over keepAliveConnection, not the main connection.
 */
public final class KeepAliveTask extends ErrorReportingTask
{
    public final PackServiceClient sessionState;
    public final TaskResult callback4;

    public KeepAliveTask(PackServiceClient sessionState,
                         TaskResult callback, TaskResult callback4)
    {
        super(callback);
        this.sessionState = sessionState;
        this.callback4 = callback4;
    }

    @Override
    public final void execute()
    {
        try
        {
            ((RemotePackService) sessionState.keepAliveConnection.service).keepAlive(sessionState.packageName,
                    PackServiceClient.createExtras(),
                    new KeepAliveCallback(sessionState, callback4));
        } catch (RemoteException e)
        {
            PackServiceClient.logger.logFailure(e, "keepAlive");
            callback4.setException(new RuntimeException(e));
        }
    }
}
