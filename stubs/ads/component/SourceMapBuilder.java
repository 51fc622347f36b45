// Stand-in for the builder of the ad SDK's map of sources; only what AdComponent calls.
package ads.component;

import java.util.LinkedHashMap;
import java.util.Map;

final class SourceMapBuilder {
    private final Map<Object, Source> entries;

    SourceMapBuilder(int size) {
        entries = new LinkedHashMap<>(size);
    }

    void put(Object key, Source value) {
        entries.put(key, value);
    }

    SourceMap build() {
        return new SourceMap(entries);
    }
}
