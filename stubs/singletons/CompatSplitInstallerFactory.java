// Stand-in for a node of the asset-pack library's graph; nothing in the app uses its product, so it yields null.
package singletons;

import app.splitinstall.ipc.Provider;

public final class CompatSplitInstallerFactory implements Provider {
    public static final Provider INSTANCE = new CompatSplitInstallerFactory();

    @Override
    public Object get() {
        return null;
    }
}
