// Stand-in for the install and asset-pack client library's provider of a lazily built value.
package app.splitinstall.ipc;

public interface Provider {
    Object get();
}
