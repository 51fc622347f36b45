// Stand-in for a node of the asset-pack library's graph; as ComponentGraph calls it (index 6) it yields the pack storage.
package factories;

import android.content.Context;

import app.split.PackStorage;
import app.splitinstall.ipc.Provider;

public final class IndexedFactory implements Provider {
    public final Provider contextProvider;

    public IndexedFactory(int index, Provider contextProvider, Provider saveCallbackProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public Object get() {
        return new PackStorage((Context) contextProvider.get());
    }
}
