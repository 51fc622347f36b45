package app.split;

import app.splitinstall.ipc.Provider;

/**
 * Wraps a new StorageWrapper around whatever PackStorage dataProvider yields on each get().
 */
public final class WrapperProviderFactory implements Provider
{
    public final Provider dataProvider;

    @Override
    public final Object get()
    {
        return new StorageWrapper((PackStorage) dataProvider.get());
    }

    public WrapperProviderFactory(Provider dataProvider)
    {
        this.dataProvider = dataProvider;
    }
}
