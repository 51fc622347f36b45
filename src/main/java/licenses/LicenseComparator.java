/*
 * Sorts LicenseEntry objects by name ignoring case, so "alpha" comes before "Beta". Any other
 * element type fails the cast with ClassCastException.
 */
package licenses;

import java.util.Comparator;

/**
 * Orders licence entries by library name, ignoring case.
 */
public final class LicenseComparator<T> implements Comparator<T> {

  @Override
  public int compare(T first, T second) {
    return ((LicenseEntry) first).name.compareToIgnoreCase(((LicenseEntry) second).name);
  }
}
