// Stand-in for the asset-pack library's listener that applies a pack sync's answer to storage.
package flags;

import java.util.List;

import app.split.PackStorage;
import tasks.SuccessCallback;

public final class StorageUpdateListener implements SuccessCallback {
    public final PackStorage storage;

    public StorageUpdateListener(PackStorage storage) {
        this.storage = storage;
    }

    // The store answers with the names of packs it no longer serves at the installed version.
    @Override
    public void onSuccess(Object result) {
        for (Object packName : (List) result) {
            storage.removePack((String) packName);
        }
    }
}
