// Stand-in for the asset-pack library's client of the store's asset-module service.
package app.split;

import android.os.Bundle;

import app.splitinstall.ipc.SplitInstallManager;
import app.splitinstall.ipc.TaggedLogger;

public final class PackServiceClient
{
    public static final TaggedLogger logger = new TaggedLogger("AssetPackService");

    public final String packageName;
    public final SplitInstallManager connection;
    public final SplitInstallManager keepAliveConnection;

    public PackServiceClient(String packageName, SplitInstallManager connection,
                             SplitInstallManager keepAliveConnection)
    {
        this.packageName = packageName;
        this.connection = connection;
        this.keepAliveConnection = keepAliveConnection;
    }

    /** Extras sent with every call; this client adds none. */
    public static Bundle createExtras()
    {
        return new Bundle();
    }
}
