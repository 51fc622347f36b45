// Stand-in for the ad SDK's set of sources; only what AdComponent calls.
package ads.component;

import inject.SourceSetBuilder;
import java.util.List;

public final class SourceSet {
    private final List<Source> elements;
    private final List<Source> collections;

    public SourceSet(List<Source> elements, List<Source> collections) {
        this.elements = elements;
        this.collections = collections;
    }

    static SourceSetBuilder builder(int elementCount, int collectionCount) {
        return new SourceSetBuilder(elementCount, collectionCount);
    }
}
