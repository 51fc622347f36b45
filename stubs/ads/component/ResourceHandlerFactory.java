// Stand-in for a node of the asset-pack library's graph that yields its resource handler.
package ads.component;

import app.split.ResourceHandler;
import app.splitinstall.ipc.Provider;

public final class ResourceHandlerFactory implements Provider {
    public ResourceHandlerFactory(Provider systemSynchronizerProvider) {
    }

    @Override
    public Object get() {
        return new ResourceHandler();
    }
}
