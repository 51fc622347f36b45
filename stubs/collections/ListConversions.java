// Stand-in for the list-copy helpers of an unserved library (Kotlin's toMutableList and toList).
package collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ListConversions {

  public static ArrayList toMutableList(Collection collection) {
    return new ArrayList(collection);
  }

  public static List toList(Iterable iterable) {
    ArrayList list = new ArrayList();
    for (Object element : iterable) {
      list.add(element);
    }
    return list;
  }
}
