// Stand-in for the asset-pack library's graph node that gives the module's Context.
package app.split;

import android.content.Context;

import app.splitinstall.ipc.Provider;

public final class ContextProvider implements Provider
{
    public final ApplicationModule module;

    public ContextProvider(ApplicationModule module)
    {
        this.module = module;
    }

    public Context getContext()
    {
        return module.context;
    }

    @Override
    public Object get()
    {
        return getContext();
    }
}
