/*
 * Receives asset pack extraction calls over Binder and routes them to ExtractionServiceImpl. Code
 * 2 passes the request Bundle and callback to onExtractionRequest. Code 3 clears the storage root
 * when ExtractionGuard allows it and replies through the callback. Both branches read a Bundle and
 * then a callback binder from the parcel, in that order. They wrap the binder in an
 * AssetPackExtractionCallbackProxy unless the binder already yields one locally.
 */
package app.splitinstall.ipc;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import assetpacks.ExtractionServiceImpl;
import assetpacks.StorageCleaner;

public abstract class AssetPackExtractionServiceStub extends BinderStubBase {
    public AssetPackExtractionServiceStub() {
        super("com.google.android.play.core.assetpacks.protocol.IAssetPackExtractionService");
    }

    @Override
    public final boolean onTransact(int code, Parcel parcel) {
        AssetPackExtractionCallbackProxy assetPackExtractionCallbackProxy = null;
        // Any code other than 2 or 3 returns false, so the transaction is reported as unhandled.
        if (code != 2) {
            if (code != 3) {
                return false;
            }
            Bundle bundle = (Bundle) ParcelHelper.readParcelable(parcel, Bundle.CREATOR);
            IBinder readStrongBinder = parcel.readStrongBinder();
            // A null binder leaves the proxy null: clearing then sends no reply, and an extraction
            // request is passed a null callback.
            if (readStrongBinder != null) {
                IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.play.core.assetpacks.protocol.IAssetPackExtractionServiceCallback");
                if (queryLocalInterface instanceof AssetPackExtractionCallbackProxy) {
                    assetPackExtractionCallbackProxy = (AssetPackExtractionCallbackProxy) queryLocalInterface;
                } else {
                    assetPackExtractionCallbackProxy = new AssetPackExtractionCallbackProxy(readStrongBinder);
                }
            }
            // The cast requires the concrete stub to be an ExtractionServiceImpl; the code 2
            // branch makes the same cast.
            ExtractionServiceImpl service = (ExtractionServiceImpl) this;
            service.logger.info("clearAssetPackStorage AIDL call");
            // Storage is wiped only when both checks pass; otherwise the caller still gets an
            // empty result rather than no reply. A caller with no callback gets no reply.
            if (ExtractionGuard.isEnabled(service.context) && ExtractionGuard.isPermitted(service.context)) {
                StorageCleaner.clear(service.storage.getRootDirectory());
                Bundle result = new Bundle();
                if (assetPackExtractionCallbackProxy != null) {
                    Parcel callbackParcel = assetPackExtractionCallbackProxy.obtainParcel();
                    // The 1 marks a non-null Bundle ahead of its contents, as AIDL does for
                    // parcelables. This reply goes out as transaction 4, while the refused path
                    // calls onClearStorageResult, which sends transaction 3.
                    callbackParcel.writeInt(1);
                    result.writeToParcel(callbackParcel, 0);
                    assetPackExtractionCallbackProxy.sendTransaction(callbackParcel, 4);
                }
            } else if (assetPackExtractionCallbackProxy != null) {
                assetPackExtractionCallbackProxy.onClearStorageResult(new Bundle());
            }
        } else {
            Bundle request = (Bundle) ParcelHelper.readParcelable(parcel, Bundle.CREATOR);
            IBinder readStrongBinder = parcel.readStrongBinder();
            if (readStrongBinder != null) {
                IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.play.core.assetpacks.protocol.IAssetPackExtractionServiceCallback");
                if (queryLocalInterface instanceof AssetPackExtractionCallbackProxy) {
                    assetPackExtractionCallbackProxy = (AssetPackExtractionCallbackProxy) queryLocalInterface;
                } else {
                    assetPackExtractionCallbackProxy = new AssetPackExtractionCallbackProxy(readStrongBinder);
                }
            }
            ((ExtractionServiceImpl) this).onExtractionRequest(request, assetPackExtractionCallbackProxy);
        }
        return true;
    }
}
