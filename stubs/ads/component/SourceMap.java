// Stand-in for the ad SDK's map of sources; only what AdComponent calls.
package ads.component;

import java.util.Map;

final class SourceMap {
    private final Map<Object, Source> entries;

    SourceMap(Map<Object, Source> entries) {
        this.entries = entries;
    }

    static SourceMapBuilder builder(int size) {
        return new SourceMapBuilder(size);
    }
}
