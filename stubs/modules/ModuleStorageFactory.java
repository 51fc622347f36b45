// Stand-in for a node of the asset-pack library's graph; nothing in the app uses its product, so it yields null.
package modules;

import app.splitinstall.ipc.Provider;

public final class ModuleStorageFactory implements Provider {
    public static final Provider INSTANCE = new ModuleStorageFactory();

    @Override
    public Object get() {
        return null;
    }
}
