package app.split;

import app.splitinstall.ipc.Provider;
import common.ListenerRegistry;

/**
 * Builds a new SplitValidator on every get(). The four providers are cast positionally, so each
 * one must yield the type in its slot, or get() throws ClassCastException.
 */
public final class CompositeProviderFactory implements Provider
{
    public final Provider configProvider;
    public final Provider storageProvider;
    public final Provider executorProvider;
    public final Provider listenerProvider;

    @Override
    public final Object get()
    {
        return new SplitValidator(
                (SessionRegistry) configProvider.get(), (PackStorage) storageProvider.get(),
                (ResourceHandler) executorProvider.get(), (ListenerRegistry) listenerProvider.get());
    }

    public CompositeProviderFactory(
            Provider configProvider,
            Provider storageProvider,
            Provider executorProvider,
            Provider listenerProvider)
    {
        this.configProvider = configProvider;
        this.storageProvider = storageProvider;
        this.executorProvider = executorProvider;
        this.listenerProvider = listenerProvider;
    }
}
