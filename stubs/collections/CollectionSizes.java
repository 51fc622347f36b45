// Stand-in for the collection-size helper of an unserved library (Kotlin's collectionSizeOrDefault).
package collections;

import java.util.Collection;

public final class CollectionSizes {

  public static int sizeOrDefault(Iterable iterable) {
    return iterable instanceof Collection ? ((Collection) iterable).size() : 10;
  }
}
