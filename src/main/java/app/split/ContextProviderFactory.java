package app.split;

import app.splitinstall.ipc.Provider;

public final class ContextProviderFactory implements Provider
{
    public final Provider contextProvider;
    public final Provider storageProvider;
    public final Provider moduleProvider;
    public final Provider configProvider;

    @Override
    public final Object get()
    {
        // contextProvider is used for getContext() directly rather than get(). The constructor
        // only accepts a ContextProvider, so this cast always succeeds. A new PackManager is built
        // on each call.
        return new PackManager(
                ((ContextProvider) contextProvider).getContext(), (PackStorage) storageProvider.get(),
                (PackSyncer) moduleProvider.get(), (PackExtractor) configProvider.get());
    }

    public ContextProviderFactory(
            ContextProvider contextProvider,
            Provider storageProvider, Provider moduleProvider,
            Provider configProvider)
    {
        this.contextProvider = contextProvider;
        this.storageProvider = storageProvider;
        this.moduleProvider = moduleProvider;
        this.configProvider = configProvider;
    }
}
