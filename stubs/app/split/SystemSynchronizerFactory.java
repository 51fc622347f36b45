// Stand-in for a node of the asset-pack library's graph; no first-commit line uses its product, so it yields null.
package app.split;

import app.splitinstall.ipc.Provider;

public final class SystemSynchronizerFactory implements Provider
{
    public SystemSynchronizerFactory(Provider contextProvider, Provider appUpdateManagerProvider, Provider splitInstallServiceProvider)
    {
    }

    @Override
    public Object get()
    {
        return null;
    }
}
