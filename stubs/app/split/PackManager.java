// Stand-in for the asset-pack library's pack manager, the product its graph exposes; holds what it is given.
package app.split;

import android.content.Context;

public final class PackManager
{
    public final Context context;
    public final PackStorage storage;
    public final PackSyncer syncer;
    public final PackExtractor extractor;

    public PackManager(Context context, PackStorage storage, PackSyncer syncer, PackExtractor extractor)
    {
        this.context = context;
        this.storage = storage;
        this.syncer = syncer;
        this.extractor = extractor;
    }
}
