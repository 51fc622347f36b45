/*
 * Client proxy for the extraction callback descriptor: onClearStorageResult writes a non-null
 * marker and the Bundle, then sends transaction 3, so the bundle must be non-null.
 */
package app.splitinstall.ipc;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

public final class AssetPackExtractionCallbackProxy extends BinderProxyBase {
    public final void onClearStorageResult(Bundle bundle) {
        Parcel parcel = obtainParcel();
        parcel.writeInt(1);
        bundle.writeToParcel(parcel, 0);
        sendTransaction(parcel, 3);
    }

    public AssetPackExtractionCallbackProxy(IBinder binder) {
        super(binder, "com.google.android.play.core.assetpacks.protocol.IAssetPackExtractionServiceCallback");
    }
}
