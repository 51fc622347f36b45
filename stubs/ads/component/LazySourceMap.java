// Stand-in for the ad SDK's lazy map of sources; only what AdComponent calls.
package ads.component;

import java.util.Map;

final class LazySourceMap {
    private final Map<Object, Source> entries;

    LazySourceMap(Map<Object, Source> entries) {
        this.entries = entries;
    }

    static LazySourceMapBuilder builder() {
        return new LazySourceMapBuilder();
    }
}
