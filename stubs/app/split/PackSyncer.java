// Stand-in for the asset-pack library's pack syncer: what a sync of the installed packs needs.
package app.split;

import app.splitinstall.ipc.Provider;
import app.splitinstall.ipc.TaggedLogger;

public final class PackSyncer
{
    public static final TaggedLogger logger = new TaggedLogger("AssetPackSync");

    public final Provider serviceProvider;
    public final PackStorage storage;
    public final Provider executorProvider;

    public PackSyncer(Provider serviceProvider, PackStorage storage, Provider executorProvider)
    {
        this.serviceProvider = serviceProvider;
        this.storage = storage;
        this.executorProvider = executorProvider;
    }
}
