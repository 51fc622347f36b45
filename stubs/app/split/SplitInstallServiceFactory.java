// Stand-in for a node of the asset-pack library's graph; nothing in the app uses its product, so it yields null.
package app.split;

import app.splitinstall.ipc.Provider;

public final class SplitInstallServiceFactory implements Provider
{
    public SplitInstallServiceFactory(Provider applicationInfoProvider, Provider activeSessionHandlerProvider, Provider defaultContextProvider, Provider contextProvider, Provider saveCallbackProvider, Provider managerProvider, Provider executorsProvider)
    {
    }

    @Override
    public Object get()
    {
        return null;
    }
}
