// Stand-in for the ad SDK's thread-safe caching source; only what AdComponent calls.
package ads.component;

final class SynchronizedCache implements Source {
    private final Source source;
    private boolean fetched;
    private Object value;

    private SynchronizedCache(Source source) {
        this.source = source;
    }

    static Source wrap(Source source) {
        return new SynchronizedCache(source);
    }

    @Override
    public synchronized Object get() {
        if (!fetched) {
            value = source.get();
            fetched = true;
        }
        return value;
    }
}
