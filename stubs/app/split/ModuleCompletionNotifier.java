// Stand-in for the asset-pack library's notifier of a completed module (a type the caller hands in).
package app.split;

import app.splitinstall.ipc.TaggedLogger;
import common.ServiceException;

public abstract class ModuleCompletionNotifier
{
    public static final TaggedLogger logger = new TaggedLogger("ModuleCompletion");

    public abstract void notifyModuleCompleted(int sessionId, String moduleName) throws ServiceException;
}
