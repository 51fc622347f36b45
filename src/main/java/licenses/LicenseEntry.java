/*
 * An immutable pair of name and text. toString returns the name, which is what an adapter that
 * shows toString displays as the row.
 */
package licenses;

import androidx.annotation.NonNull;

/**
 * One library of the licence list and its licence text; the list shows the name.
 */
public final class LicenseEntry {
  public final String name;
  public final String text;

  public LicenseEntry(String name, String text) {
    this.name = name;
    this.text = text;
  }

  @NonNull
  @Override
  public String toString() {
    return name;
  }
}
