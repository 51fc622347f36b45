// Stand-in for the split-install library's client of the store's install service.
package splitinstall;

import app.splitinstall.ipc.SplitInstallManager;
import app.splitinstall.ipc.TaggedLogger;

public final class InstallServiceClient {
    public static final TaggedLogger logger = new TaggedLogger("SplitInstallService");

    public final SplitInstallManager serviceManager;

    public InstallServiceClient(SplitInstallManager serviceManager) {
        this.serviceManager = serviceManager;
    }
}
