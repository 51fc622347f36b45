// Stand-in for a node of the asset-pack library's graph that yields its listener registry.
package ads.component;

import app.splitinstall.ipc.Provider;
import common.ListenerRegistry;

public final class ListenerRegistryFactory implements Provider {
    public static final Provider INSTANCE = new ListenerRegistryFactory();

    @Override
    public Object get() {
        return new ListenerRegistry();
    }
}
