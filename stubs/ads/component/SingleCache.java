// Stand-in for the ad SDK's single-thread caching source; only what AdComponent calls.
package ads.component;

final class SingleCache implements Source {
    private final Source source;
    private boolean fetched;
    private Object value;

    private SingleCache(Source source) {
        this.source = source;
    }

    static Source wrap(Source source) {
        return new SingleCache(source);
    }

    @Override
    public Object get() {
        if (!fetched) {
            value = source.get();
            fetched = true;
        }
        return value;
    }
}
