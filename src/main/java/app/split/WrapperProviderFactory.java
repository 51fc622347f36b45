package app.split;

import app.splitinstall.ipc.Provider;

/**
 * Wraps a new StorageWrapper around whatever PackStorage storageProvider yields on each get().
 */
public final class WrapperProviderFactory implements Provider
{
    public final Provider storageProvider;

    @Override
    public final Object get()
    {
        return new StorageWrapper((PackStorage) storageProvider.get());
    }

    public WrapperProviderFactory(Provider storageProvider)
    {
        this.storageProvider = storageProvider;
    }
}
