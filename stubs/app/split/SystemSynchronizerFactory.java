// Stand-in for a node of the asset-pack library's graph that yields the store's asset-module service (the in-process stand-in).
package app.split;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

import app.splitinstall.ipc.Provider;

public final class SystemSynchronizerFactory implements Provider
{
    public final Provider contextProvider;

    public SystemSynchronizerFactory(Provider contextProvider, Provider appUpdateManagerProvider, Provider splitInstallServiceProvider)
    {
        this.contextProvider = contextProvider;
    }

    @Override
    public Object get()
    {
        return new AssetPackStoreService(new File(((Context) contextProvider.get()).getCacheDir(), "downloads"), new HashMap<>());
    }
}
