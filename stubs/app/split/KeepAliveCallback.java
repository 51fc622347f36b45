// Stand-in for the asset-pack library's callback of a keepAlive call.
package app.split;

import tasks.TaskResult;

public final class KeepAliveCallback extends PackServiceCallback
{
    public KeepAliveCallback(PackServiceClient client, TaskResult result)
    {
        super(client, result);
    }
}
