// Stand-in for the generated Parcelable creator of ParcelItem; only what app.parcel calls.
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelCreator implements Parcelable.Creator<ParcelItem> {
    @Override
    public ParcelItem createFromParcel(Parcel in) {
        return new ParcelItem(in);
    }

    @Override
    public ParcelItem[] newArray(int size) {
        return new ParcelItem[size];
    }
}
