/*
 * Tells the remote pack service, over the client's main connection, that a session failed, and
 * completes result through NotifySessionFailedCallback.
 */
package app.split;

import android.os.Bundle;
import android.os.RemoteException;
import app.splitinstall.ipc.ErrorReportingTask;
import app.splitinstall.ipc.RemotePackService;
import tasks.TaskResult;

public final class NotifySessionFailedTask extends ErrorReportingTask
{
    public final PackServiceClient client;
    public final int sessionId;
    public final TaskResult result;

    public NotifySessionFailedTask(PackServiceClient client,
                                   TaskResult callback, int sessionId, TaskResult result)
    {
        super(callback);
        this.client = client;
        this.sessionId = sessionId;
        this.result = result;
    }

    @Override
    public final void execute()
    {
        try
        {
            RemotePackService service = (RemotePackService) client.connection.service;
            String packageName = client.packageName;
            // Only session_id goes in the request bundle; the package name and the createExtras
            // output are separate arguments.
            Bundle bundle = new Bundle();
            bundle.putInt("session_id", sessionId);
            service.notifySessionFailed(packageName, bundle, PackServiceClient.createExtras(),
                    new NotifySessionFailedCallback(client, result));
        } catch (RemoteException e)
        {
            // Unlike the chunk request, the log here includes the exception itself.
            PackServiceClient.logger.logFailure(e, "notifySessionFailed");
            result.setException(new RuntimeException(e));
        }
    }
}
