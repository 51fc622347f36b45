/*
 * Sends one chunk request to the remote pack service over the client's main connection and reports
 * failures to result.
 */
package app.split;

import android.os.Bundle;
import android.os.RemoteException;
import app.splitinstall.ipc.ErrorReportingTask;
import app.splitinstall.ipc.RemotePackService;
import tasks.TaskResult;

/**
 * Asks the remote service for the file descriptor of one chunk of a pack slice. The descriptor is
 * delivered to result through ChunkFileDescriptorCallback.
 */
public final class GetChunkFileDescriptorTask extends ErrorReportingTask
{
    public final PackServiceClient client;
    public final int sessionId;
    public final String moduleName;
    public final String sliceId;
    public final int chunkNumber;
    public final TaskResult result;

    /**
     * callback is handed to ErrorReportingTask and kept apart from result, which receives the
     * descriptor or the failure.
     */
    public GetChunkFileDescriptorTask(PackServiceClient client, TaskResult callback, int sessionId, String moduleName, String sliceId, int chunkNumber, TaskResult result)
    {
        super(callback);
        this.client = client;
        this.sessionId = sessionId;
        this.moduleName = moduleName;
        this.sliceId = sliceId;
        this.chunkNumber = chunkNumber;
        this.result = result;
    }

    @Override
    public final void execute()
    {
        try
        {
            RemotePackService service = (RemotePackService) client.connection.service;
            String packageName = client.packageName;
            // The request bundle carries the four identifiers under fixed keys; the package name
            // and the extras from createExtras travel as separate arguments.
            Bundle bundle = new Bundle();
            bundle.putInt("session_id", sessionId);
            bundle.putString("module_name", moduleName);
            bundle.putString("slice_id", sliceId);
            bundle.putInt("chunk_number", chunkNumber);
            service.getChunkFileDescriptor(
                    packageName,
                    bundle,
                    PackServiceClient.createExtras(),
                    new ChunkFileDescriptorCallback(client, result));
        } catch (RemoteException e)
        {
            // The warning names the request but not the exception; the cause survives only inside
            // the RuntimeException given to result.
            PackServiceClient.logger.warn("getChunkFileDescriptor(%s, %s, %d, session=%d)",
                    moduleName, sliceId, chunkNumber, sessionId);
            // RemoteException is checked, so it is wrapped in a RuntimeException before being set
            // as result's failure.
            result.setException(new RuntimeException(e));
        }
    }
}
