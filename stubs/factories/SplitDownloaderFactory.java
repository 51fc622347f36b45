// Stand-in for a node of the asset-pack library's graph; nothing in the app uses its product, so it yields null.
package factories;

import app.splitinstall.ipc.Provider;

public final class SplitDownloaderFactory implements Provider {
    public SplitDownloaderFactory(Provider contextProvider) {
    }

    @Override
    public Object get() {
        return null;
    }
}
