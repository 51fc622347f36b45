// Stand-in for a node of the asset-pack library's graph that yields its session registry.
package ads.component;

import app.split.SessionRegistry;
import app.splitinstall.ipc.Provider;

public final class SessionRegistryFactory implements Provider {
    public SessionRegistryFactory(Provider storageProvider, Provider systemSynchronizerProvider,
            Provider defaultContextProvider, Provider managerProvider) {
    }

    @Override
    public Object get() {
        return new SessionRegistry();
    }
}
