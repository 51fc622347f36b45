/*
 * containsKey and size don't take lock themselves; callers hold lock around them just as around
 * direct access to map.
 */
package common;

import java.util.HashMap;
import java.util.Map;

/**
 * A map shared between threads: callers hold lock while they read or change map.
 */
public final class LockedMap<V> {
  public final Object lock = new Object();
  public final Map<String, V> map = new HashMap<>();

  public boolean containsKey(Object key) {
    return map.containsKey(key);
  }

  public int size() {
    return map.size();
  }
}
