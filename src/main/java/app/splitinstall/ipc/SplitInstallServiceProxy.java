/*
 * Sends install requests to the remote service by writing the arguments into a parcel and issuing
 * transactions 4, 7 and 2 under the service's descriptor.
 */
package app.splitinstall.ipc;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import java.util.ArrayList;

import splitinstall.LanguageInstallCallback;
import splitinstall.ModulesInstallCallback;
import splitinstall.StartInstallCallback;

public final class SplitInstallServiceProxy extends BinderProxyBase implements SplitInstallServiceApi {
    public SplitInstallServiceProxy(IBinder binder) {
        super(binder, "com.google.android.play.core.splitinstall.protocol.ISplitInstallService");
    }

    @Override
    public final void startInstall(String packageName, int sessionId, Bundle bundle, StartInstallCallback callback) {
        Parcel parcel = obtainParcel();
        parcel.writeString(packageName);
        parcel.writeInt(sessionId);
        parcel.writeInt(1);
        bundle.writeToParcel(parcel, 0);
        parcel.writeStrongBinder(callback);
        sendTransaction(parcel, 4);
    }

    @Override
    public final void startLanguageInstall(String packageName, ArrayList languages, Bundle bundle, LanguageInstallCallback callback) {
        Parcel parcel = obtainParcel();
        parcel.writeString(packageName);
        // writeTypedList writes the element count and each element's parcel form, or -1 for a null
        // list, so the elements must be Parcelable.
        parcel.writeTypedList(languages);
        parcel.writeInt(1);
        bundle.writeToParcel(parcel, 0);
        parcel.writeStrongBinder(callback);
        sendTransaction(parcel, 7);
    }

    @Override
    public final void startModulesInstall(String packageName, ArrayList modules, Bundle bundle, ModulesInstallCallback callback) {
        Parcel parcel = obtainParcel();
        parcel.writeString(packageName);
        parcel.writeTypedList(modules);
        parcel.writeInt(1);
        bundle.writeToParcel(parcel, 0);
        parcel.writeStrongBinder(callback);
        sendTransaction(parcel, 2);
    }
}
