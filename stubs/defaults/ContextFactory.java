// Stand-in for a node of the asset-pack library's graph; nothing in the app uses its product, so it yields null.
package defaults;

import app.splitinstall.ipc.Provider;

public final class ContextFactory implements Provider {
    public static final Provider INSTANCE = new ContextFactory();

    @Override
    public Object get() {
        return null;
    }
}
