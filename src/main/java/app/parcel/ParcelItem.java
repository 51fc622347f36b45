/*
 * Named, timestamped and indexed entry that can be written to a Parcel. Equality, ordering,
 * hashing and display all use only name. writeToParcel and the Parcel constructor must keep the
 * same field order: name, timestamp, index, label.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public final class ParcelItem implements Comparable, Parcelable {
  public static final Creator<ParcelItem> CREATOR = new ParcelCreator();
  public final int index;
  public final String label;
  public final String name;
  public final long timestamp;

  public ParcelItem(final int index, final long timestamp, final String name) {
    this.name = name;
    this.timestamp = timestamp;
    this.index = index;
    // This constructor always sets an empty label.
    this.label = "";
  }

  public ParcelItem(final Parcel in) {
    name = in.readString();
    timestamp = in.readLong();
    index = in.readInt();
    label = in.readString();
  }

  @Override
  public final int compareTo(@NonNull final Object o) {
    // Case-sensitive ordering by name; comparing with anything other than a ParcelItem throws
    // ClassCastException.
    return name.compareTo(((ParcelItem) o).name);
  }

  @Override
  public final int describeContents() {
    // 0 means the contents hold no file descriptors.
    return 0;
  }

  @Override
  public final boolean equals(final Object o) {
    return (o instanceof ParcelItem) && name.equals(((ParcelItem) o).name);
  }

  @Override
  public final int hashCode() {
    return name.hashCode();
  }

  @NonNull
  @Override
  public final String toString() {
    return name;
  }

  @Override
  public final void writeToParcel(@NonNull final Parcel dest, final int flags) {
    dest.writeString(name);
    dest.writeLong(timestamp);
    dest.writeInt(index);
    dest.writeString(label);
  }
}
