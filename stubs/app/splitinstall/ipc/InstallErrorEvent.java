// Stand-in for the install client library's bind-failed error.
package app.splitinstall.ipc;

public final class InstallErrorEvent extends SplitInstallException {
    public InstallErrorEvent() {
        super("Failed to bind to the service.");
    }
}
