/*
 * Immutable pairing of a SplitInstallManager with the PendingResult to complete for it.
 */
package app.splitinstall.ipc;

import tasks.PendingResult;

public final class ConnectionCallbackPair {
    public final SplitInstallManager connection;
    public final PendingResult callback;

    public ConnectionCallbackPair(SplitInstallManager splitInstallManager, PendingResult pendingResult) {
        this.connection = splitInstallManager;
        this.callback = pendingResult;
    }
}
