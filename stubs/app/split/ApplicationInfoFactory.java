// Stand-in for a node of the asset-pack library's graph; nothing in the app uses its product, so it yields null.
package app.split;

import app.splitinstall.ipc.Provider;

public final class ApplicationInfoFactory implements Provider
{
    public ApplicationInfoFactory(Provider contextProvider)
    {
    }

    @Override
    public Object get()
    {
        return null;
    }
}
