/*
 * Describes a game entry with a title, boot option, publisher details and lists of screenshot,
 * disk and cassette image names, and bases its identity on the single hash field. equals and
 * hashCode compare only hash, and getId renders it as eight hex digits, so two entries with the
 * same hash count as equal even when other fields differ. The hash is supplied by the caller,
 * computed from the content, copied from another entry, or falls back to the identity hash.
 */
package app.launch;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class ImageFile {
  public List<String> cassetteImages;
  public String bootOption;
  public String company;
  public String description;
  public List<String> diskImages;
  public int hash;
  public String id;
  public List<String> screenshots;
  public String summary;
  public String title;
  public String year;

  public ImageFile() {
    this.id = null;
    this.year = null;
    this.company = null;
    this.description = null;
    this.summary = null;
    this.screenshots = null;
    this.diskImages = null;
    this.cassetteImages = null;
    // The identity hash keeps entries made with this constructor distinct from one another.
    this.hash = super.hashCode();
  }

  /**
   * Creates a two-slot list only when a filename exists; a null filename returns the list
   * unchanged, which may still be null.
   */
  public static List addIfPresent(final String filename, List list) {
    if (filename != null) {
      if (list == null) {
        list = new ArrayList<>(2);
      }
      list.add(filename);
    }
    return list;
  }

  @NonNull
  public final String getId() {
    if (this.id == null) {
      final String hashStr = Integer.toHexString(this.hash);
      // Left-pads the hex text to eight digits: 0xABC gives "abc", so the id is "00000abc"; the
      // result is cached in id after the first call.
      this.id = "00000000".substring(hashStr.length()) + hashStr;
    }
    return this.id;
  }

  /**
   * The description takes priority. Otherwise company "X" with year "1985" gives "X (1985)", a
   * year alone gives "(1985)", a company alone gives "X " with a trailing space, and neither gives
   * null.
   */
  public final String getDetails() {
    String details = null;
    if (this.description != null) {
      details = this.description;
    } else if ((this.company != null) || (this.year != null)) {
      details =
          ((this.company != null) ? (this.company + ' ') : "") +
              ((this.year != null) ? ("(" + this.year + ')') : "");
    }
    return details;
  }

  @Override
  public final boolean equals(final Object obj) {
    boolean same = false;
    if (this == obj) {
      same = true;
    } else if (obj != null) {
      final Class<?> objClass = obj.getClass();
      // Requires the exact class, so only another ImageFile can be equal.
      if (ImageFile.class == objClass) {
        same = this.hash == ((ImageFile) obj).hash;
      }
    }
    return same;
  }

  @NonNull
  public final String describe() {
    return "Game{" +
        "id=" + this.getId() +
        ", title='" + this.title + '\'' +
        ", year='" + this.year + '\'' +
        ", company='" + this.company + '\'' +
        ", screenshots=" + this.screenshots +
        ", diskImages=" + this.diskImages +
        ", cassetteImages=" + this.cassetteImages +
        ", bootoption='" + this.bootOption + '\'' +
        ", description='" + this.description + '\'' +
        '}';
  }

  @NonNull
  @Override
  public final String toString() {
    // Used as display text, so only the title is shown.
    return this.title;
  }

  /**
   * A hash of -1 means it is computed from the fields, which happens after the lists are filled so
   * they are included.
   */
  public ImageFile(final int hash, @NonNull final String title, final String bootOption,
                   final String screenshot,
                   final String diskImage, final String cassetteImage) {
    this.id = null;
    this.year = null;
    this.company = null;
    this.description = null;
    this.summary = null;
    this.screenshots = null;
    this.diskImages = null;
    this.cassetteImages = null;
    this.title = title;
    this.bootOption = bootOption;
    this.screenshots = addIfPresent(screenshot, this.screenshots);
    this.diskImages = addIfPresent(diskImage, this.diskImages);
    this.cassetteImages = addIfPresent(cassetteImage, this.cassetteImages);
    this.hash = (hash == -1) ? this.computeHash() : hash;
  }

  /**
   * Copies the metadata and hash of game but replaces the image lists and the screenshot; because
   * the hash is copied, the copy equals the original.
   */
  public ImageFile(final ImageFile game, final List<String> diskImages, final List<String> cassetteImages,
                   final String screenshot) {
    this.title = null;
    this.id = null;
    this.year = null;
    this.company = null;
    this.description = null;
    this.summary = null;
    this.screenshots = null;
    this.diskImages = null;
    this.cassetteImages = null;
    this.bootOption = null;
    this.title = game.title;
    this.hash = game.hash;
    this.year = game.year;
    this.company = game.company;
    this.description = game.description;
    this.summary = game.summary;
    this.bootOption = game.bootOption;
    this.diskImages = diskImages;
    this.cassetteImages = cassetteImages;
    if (screenshot == null) {
      this.screenshots = null;
    } else {
      this.screenshots = new ArrayList<>(2);
      this.screenshots.add(screenshot);
    }
  }

  public final void setHash(final int hash) {
    // A hash of 0 is replaced by the identity hash.
    this.hash = hash == 0 ? super.hashCode() : hash;
  }

  public final int computeHash() {
    // Content hash over all listed fields; list elements are hashed in order.
    return Objects.hash(this.title, this.year, this.company, this.screenshots, this.diskImages, this.cassetteImages, this.bootOption);
  }

  @Override
  public final int hashCode() {
    return this.hash;
  }
}
