// Stand-in for the asset-pack library's callback of a notifySessionFailed call.
package app.split;

import tasks.TaskResult;

public final class NotifySessionFailedCallback extends PackServiceCallback
{
    public NotifySessionFailedCallback(PackServiceClient client, TaskResult result)
    {
        super(client, result);
    }
}
