// Stand-in for the builder of the ad SDK's lazy map of sources; only what AdComponent calls.
package ads.component;

import java.util.LinkedHashMap;
import java.util.Map;

final class LazySourceMapBuilder {
    private final Map<Object, Source> entries;

    LazySourceMapBuilder() {
        entries = new LinkedHashMap<>();
    }

    void put(Object key, Source value) {
        entries.put(key, value);
    }

    LazySourceMap build() {
        return new LazySourceMap(entries);
    }
}
