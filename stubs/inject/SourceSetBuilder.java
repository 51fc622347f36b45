// Stand-in for the ad SDK's builder of a set of sources; only what AdComponent calls.
package inject;

import ads.component.Source;
import ads.component.SourceSet;
import java.util.ArrayList;
import java.util.List;

public final class SourceSetBuilder {
    private final List<Source> elements;
    private final List<Source> collections;

    public SourceSetBuilder(int elementCount, int collectionCount) {
        elements = new ArrayList<>(elementCount);
        collections = new ArrayList<>(collectionCount);
    }

    public void addElement(Source element) {
        elements.add(element);
    }

    public void addCollection(Source collection) {
        collections.add(collection);
    }

    public SourceSet build() {
        return new SourceSet(elements, collections);
    }
}
