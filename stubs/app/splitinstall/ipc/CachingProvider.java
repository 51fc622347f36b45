// Stand-in for the install and asset-pack client library's caching provider: builds once, thread-safe.
package app.splitinstall.ipc;

public final class CachingProvider implements Provider {
    private static final Object UNSET = new Object();

    private final Provider source;
    private volatile Object value = UNSET;

    private CachingProvider(Provider source) {
        this.source = source;
    }

    public static Provider wrap(Provider source) {
        return source instanceof CachingProvider ? source : new CachingProvider(source);
    }

    @Override
    public Object get() {
        Object result = value;
        if (result == UNSET) {
            synchronized (this) {
                result = value;
                if (result == UNSET) {
                    result = source.get();
                    value = result;
                }
            }
        }
        return result;
    }
}
