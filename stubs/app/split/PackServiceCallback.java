// Stand-in for the asset-pack library's callback of one remote call: completes its task with the reply.
package app.split;

import splitinstall.ErrorCodeException;
import tasks.TaskResult;

public class PackServiceCallback
{
    public final PackServiceClient client;
    public final TaskResult result;

    public PackServiceCallback(PackServiceClient client, TaskResult result)
    {
        this.client = client;
        this.result = result;
    }

    public void onResult(Object reply)
    {
        result.setResult(reply);
    }

    public void onError(int errorCode)
    {
        PackServiceClient.logger.warn("Remote call failed with error code %d", errorCode);
        result.setException(new ErrorCodeException(errorCode));
    }
}
