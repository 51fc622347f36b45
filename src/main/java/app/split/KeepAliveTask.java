/*
 * Sends a keep-alive call for the client's package to the remote pack service, reporting the
 * outcome to result through KeepAliveCallback.
 */
package app.split;

import android.os.RemoteException;
import app.splitinstall.ipc.ErrorReportingTask;
import app.splitinstall.ipc.RemotePackService;
import tasks.TaskResult;

public final class KeepAliveTask extends ErrorReportingTask
{
    public final PackServiceClient client;
    public final TaskResult result;

    public KeepAliveTask(PackServiceClient client,
                         TaskResult callback, TaskResult result)
    {
        super(callback);
        this.client = client;
        this.result = result;
    }

    @Override
    public final void execute()
    {
        // Goes through keepAliveConnection rather than the connection used by the chunk and
        // session-failure tasks; a RemoteException is both logged and set on result.
        try
        {
            ((RemotePackService) client.keepAliveConnection.service).keepAlive(client.packageName,
                    PackServiceClient.createExtras(),
                    new KeepAliveCallback(client, result));
        } catch (RemoteException e)
        {
            PackServiceClient.logger.logFailure(e, "keepAlive");
            result.setException(new RuntimeException(e));
        }
    }
}
