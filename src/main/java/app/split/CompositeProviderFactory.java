/*
 * Builds a fresh SplitValidator on each get() from four providers, casting each result to the type
 * its slot expects.
 */
package app.split;

import app.splitinstall.ipc.Provider;
import common.ListenerRegistry;

public final class CompositeProviderFactory implements Provider
{
    public final Provider sessionRegistryProvider;
    public final Provider storageProvider;
    public final Provider resourceHandlerProvider;
    public final Provider listenerProvider;

    @Override
    public final Object get()
    {
        // The casts follow constructor position, so a provider wired into the wrong slot fails
        // with ClassCastException only when get() runs, not when the factory is built.
        return new SplitValidator(
                (SessionRegistry) sessionRegistryProvider.get(), (PackStorage) storageProvider.get(),
                (ResourceHandler) resourceHandlerProvider.get(), (ListenerRegistry) listenerProvider.get());
    }

    public CompositeProviderFactory(
            Provider sessionRegistryProvider,
            Provider storageProvider,
            Provider resourceHandlerProvider,
            Provider listenerProvider)
    {
        this.sessionRegistryProvider = sessionRegistryProvider;
        this.storageProvider = storageProvider;
        this.resourceHandlerProvider = resourceHandlerProvider;
        this.listenerProvider = listenerProvider;
    }
}
