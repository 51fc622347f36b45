// Stand-in for the install and asset-pack client library's parcel helper.
package app.splitinstall.ipc;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelHelper {
    // Reads what writeInt(1) and writeToParcel wrote; a 0 in place of the 1 stands for null.
    public static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
        if (parcel.readInt() == 0) {
            return null;
        }
        return creator.createFromParcel(parcel);
    }
}
