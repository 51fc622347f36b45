/*
 * Assembles a PackManager on each get() from a context, pack storage, syncer and extractor.
 */
package app.split;

import app.splitinstall.ipc.Provider;

public final class ContextProviderFactory implements Provider
{
    public final Provider contextProvider;
    public final Provider storageProvider;
    public final Provider syncerProvider;
    public final Provider extractorProvider;

    @Override
    public final Object get()
    {
        // The context comes from getContext() on the ContextProvider itself, not from its get().
        // The constructor's parameter type ensures that cast succeeds, while the other three casts
        // are checked only here.
        return new PackManager(
                ((ContextProvider) contextProvider).getContext(), (PackStorage) storageProvider.get(),
                (PackSyncer) syncerProvider.get(), (PackExtractor) extractorProvider.get());
    }

    public ContextProviderFactory(
            ContextProvider contextProvider,
            Provider storageProvider, Provider syncerProvider,
            Provider extractorProvider)
    {
        this.contextProvider = contextProvider;
        this.storageProvider = storageProvider;
        this.syncerProvider = syncerProvider;
        this.extractorProvider = extractorProvider;
    }
}
