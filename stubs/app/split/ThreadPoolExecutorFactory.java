// Stand-in for a node of the asset-pack library's graph; nothing in the app uses its product, so it yields null.
package app.split;

import app.splitinstall.ipc.Provider;

public final class ThreadPoolExecutorFactory implements Provider
{
    public ThreadPoolExecutorFactory(Provider storageProvider, Provider systemSynchronizerProvider, Provider activeSessionHandlerProvider, Provider contextProvider, Provider executorsProvider)
    {
    }

    @Override
    public Object get()
    {
        return null;
    }
}
