// Stand-in for the asset-pack library's callback of a getChunkFileDescriptor call.
package app.split;

import tasks.TaskResult;

public final class ChunkFileDescriptorCallback extends PackServiceCallback
{
    public ChunkFileDescriptorCallback(PackServiceClient client, TaskResult result)
    {
        super(client, result);
    }
}
