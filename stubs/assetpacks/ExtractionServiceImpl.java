// Stand-in for the asset-pack library's extraction service, the side the store calls to extract or clear packs.
package assetpacks;

import android.content.Context;
import android.os.Bundle;

import java.util.TreeSet;

import app.split.PackStorage;
import app.splitinstall.ipc.AssetPackExtractionCallbackProxy;
import app.splitinstall.ipc.AssetPackExtractionServiceStub;
import app.splitinstall.ipc.TaggedLogger;

public final class ExtractionServiceImpl extends AssetPackExtractionServiceStub {
    public final TaggedLogger logger = new TaggedLogger("AssetPackExtractionService");
    public final Context context;
    public final PackStorage storage;

    public ExtractionServiceImpl(Context context, PackStorage storage) {
        this.context = context;
        this.storage = storage;
    }

    // The stand-in holds no downloaded slices to extract: it only records the request in the log.
    public void onExtractionRequest(Bundle request, AssetPackExtractionCallbackProxy callback) {
        logger.info("extractAssetPack AIDL call for %s", new TreeSet<>(request.keySet()));
    }
}
