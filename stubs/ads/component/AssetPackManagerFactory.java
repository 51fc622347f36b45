// Stand-in for a node of the asset-pack library's graph; nothing in the app uses its product, so it yields null.
package ads.component;

import app.splitinstall.ipc.Provider;

public final class AssetPackManagerFactory implements Provider {
    public AssetPackManagerFactory(Provider packSyncerProvider, Provider contextProvider) {
    }

    @Override
    public Object get() {
        return null;
    }
}
