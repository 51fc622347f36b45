/*
 * Runs one module-completed notification for a session on whatever thread executes it.
 */
package app.split;

import common.ServiceException;

public final class ModuleCompletedRunnable implements Runnable
{
    public final ModuleCompletionNotifier owner;
    public final int sessionId;
    public final String moduleName;

    public ModuleCompletedRunnable(ModuleCompletionNotifier owner, int sessionId, String moduleName)
    {
        this.owner = owner;
        this.sessionId = sessionId;
        this.moduleName = moduleName;
    }

    @Override
    public final void run()
    {
        try
        {
            owner.notifyModuleCompleted(sessionId, moduleName);
        } catch (ServiceException e)
        {
            // ServiceException is logged and swallowed, so the running thread continues; other
            // exceptions still propagate out of run.
            ModuleCompletionNotifier.logger.error("notifyModuleCompleted failed", e);
        }
    }
}
