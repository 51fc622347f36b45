/*
 * Decodes install service callbacks arriving over Binder and routes them by transaction code.
 * Codes 2, 4 and 8 go to the abstract SplitInstallCallbackApi methods. Codes 3, 5, 6, 7 and 9 to
 * 13 treat this object as an InstallCallback, call finishTask on its owner's serviceManager with
 * its result, and log. Only code 6 acts on the result directly, failing it with an
 * ErrorCodeException.
 */
package app.splitinstall.ipc;

import android.os.Bundle;
import android.os.Parcel;

import splitinstall.ErrorCodeException;
import splitinstall.InstallCallback;
import splitinstall.InstallServiceClient;

public abstract class SplitInstallCallbackStub extends BinderStubBase implements SplitInstallCallbackApi {
    public SplitInstallCallbackStub() {
        super("com.google.android.play.core.splitinstall.protocol.ISplitInstallServiceCallback");
    }

    @Override
    public final boolean onTransact(int code, Parcel parcel) {
        Bundle bundle;
        switch (code) {
            case 2:
                // Arguments are read in wire order, the session id int first and then the Bundle;
                // reading them in another order would misparse the parcel.
                onStartInstall(parcel.readInt(), (Bundle) ParcelHelper.readParcelable(parcel, Bundle.CREATOR));
                break;
            case 3:
                int readInt = parcel.readInt();
                Bundle bundle2 = (Bundle) ParcelHelper.readParcelable(parcel, Bundle.CREATOR);
                // These codes need the concrete instance to be an InstallCallback, so any other
                // subclass fails the cast here.
                InstallCallback installCallback = (InstallCallback) this;
                installCallback.owner.serviceManager.finishTask(installCallback.result);
                InstallServiceClient.logger.debug("onCompleteInstall(%d)", Integer.valueOf(readInt));
                break;
            case 4:
                onCancelInstall(parcel.readInt(), (Bundle) ParcelHelper.readParcelable(parcel, Bundle.CREATOR));
                break;
            case 5:
                // Codes 3 and 5 share the layout of 2 and 4, an int then a Bundle, and the int is
                // logged with the message.
                int readInt2 = parcel.readInt();
                Bundle bundle3 = (Bundle) ParcelHelper.readParcelable(parcel, Bundle.CREATOR);
                InstallCallback installCallback2 = (InstallCallback) this;
                installCallback2.owner.serviceManager.finishTask(installCallback2.result);
                InstallServiceClient.logger.debug("onGetSession(%d)", Integer.valueOf(readInt2));
                break;
            case 6:
                bundle = (Bundle) ParcelHelper.readParcelable(parcel, Bundle.CREATOR);
                InstallCallback installCallback3 = (InstallCallback) this;
                installCallback3.owner.serviceManager.finishTask(installCallback3.result);
                // Bundle.getInt returns 0 when "error_code" is absent, so such a bundle still
                // fails the result, with code 0. Otherwise a value such as 7 is logged as
                // onError(7) and wrapped in ErrorCodeException(7).
                int errorCode = bundle.getInt("error_code");
                InstallServiceClient.logger.error("onError(%d)", Integer.valueOf(errorCode));
                installCallback3.result.setException(new ErrorCodeException(errorCode));
                break;
            case 7:
                // Code 7 carries a typed list of Bundles instead of a single one.
                parcel.createTypedArrayList(Bundle.CREATOR);
                InstallCallback installCallback4 = (InstallCallback) this;
                installCallback4.owner.serviceManager.finishTask(installCallback4.result);
                InstallServiceClient.logger.debug("onGetSessionStates", new Object[0]);
                break;
            case 8:
                // Code 8 passes only a Bundle, with no session id.
                onRequestInstall((Bundle) ParcelHelper.readParcelable(parcel, Bundle.CREATOR));
                break;
            case 9:
                // Codes 9 to 13 share one pattern: read a Bundle, finish the task and log a fixed
                // message.
                bundle = (Bundle) ParcelHelper.readParcelable(parcel, Bundle.CREATOR);
                InstallCallback installCallback5 = (InstallCallback) this;
                installCallback5.owner.serviceManager.finishTask(installCallback5.result);
                InstallServiceClient.logger.debug("onDeferredInstall", new Object[0]);
                break;
            case 10:
                bundle = (Bundle) ParcelHelper.readParcelable(parcel, Bundle.CREATOR);
                InstallCallback installCallback6 = (InstallCallback) this;
                installCallback6.owner.serviceManager.finishTask(installCallback6.result);
                InstallServiceClient.logger.debug("onGetSplitsForAppUpdate", new Object[0]);
                break;
            case 11:
                bundle = (Bundle) ParcelHelper.readParcelable(parcel, Bundle.CREATOR);
                InstallCallback installCallback7 = (InstallCallback) this;
                installCallback7.owner.serviceManager.finishTask(installCallback7.result);
                InstallServiceClient.logger.debug("onCompleteInstallForAppUpdate", new Object[0]);
                break;
            case 12:
                bundle = (Bundle) ParcelHelper.readParcelable(parcel, Bundle.CREATOR);
                InstallCallback installCallback8 = (InstallCallback) this;
                installCallback8.owner.serviceManager.finishTask(installCallback8.result);
                InstallServiceClient.logger.debug("onDeferredLanguageInstall", new Object[0]);
                break;
            case 13:
                bundle = (Bundle) ParcelHelper.readParcelable(parcel, Bundle.CREATOR);
                InstallCallback installCallback9 = (InstallCallback) this;
                installCallback9.owner.serviceManager.finishTask(installCallback9.result);
                InstallServiceClient.logger.debug("onDeferredLanguageUninstall", new Object[0]);
                break;
            // Unknown codes return false; known codes return true after their branch.
            default:
                return false;
        }
        return true;
    }
}
