// Stand-in for the install and asset-pack client library's provider whose source is set after wiring.
package app.splitinstall.ipc;

public final class DelegateProvider implements Provider {
    public Provider delegate;

    @Override
    public Object get() {
        if (delegate == null) {
            throw new IllegalStateException();
        }
        return delegate.get();
    }
}
