// Stand-in for a node product of the asset-pack library's graph; holds what it is given.
package app.split;

import common.ListenerRegistry;

public final class SplitValidator
{
    public final SessionRegistry sessionRegistry;
    public final PackStorage storage;
    public final ResourceHandler resourceHandler;
    public final ListenerRegistry listenerRegistry;

    public SplitValidator(SessionRegistry sessionRegistry, PackStorage storage,
                          ResourceHandler resourceHandler, ListenerRegistry listenerRegistry)
    {
        this.sessionRegistry = sessionRegistry;
        this.storage = storage;
        this.resourceHandler = resourceHandler;
        this.listenerRegistry = listenerRegistry;
    }
}
