// Stand-in for the app store's split-install service (the remote end of SplitInstallServiceProxy), in-process.
package app.splitinstall.ipc;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

// Built on BinderStubBase rather than SplitInstallServiceBase: that base gives a null descriptor,
// so the proxy's interface token could not be checked.
public final class StoreSplitInstallService extends BinderStubBase {
    public static final int ERROR_INVALID_REQUEST = -3;
    public static final int ERROR_SESSION_NOT_FOUND = -4;

    static final String CALLBACK_DESCRIPTOR =
            "com.google.android.play.core.splitinstall.protocol.ISplitInstallServiceCallback";

    // Session id to the module or language requests it was opened for.
    public final Map<Integer, ArrayList<Bundle>> sessions = new HashMap<>();
    private int lastSessionId;

    public StoreSplitInstallService() {
        super("com.google.android.play.core.splitinstall.protocol.ISplitInstallService");
    }

    /**
     * Unlike the store's service, nothing is downloaded or installed here. A non-empty request
     * list only gets a new session id and a started reply. A known session id under code 4 gets
     * that same reply.
     */
    @Override
    public boolean onTransact(int code, Parcel data) {
        String packageName = data.readString();
        if (code == 4) {
            int sessionId = data.readInt();
            ParcelHelper.readParcelable(data, Bundle.CREATOR);
            IBinder callback = data.readStrongBinder();
            if (sessions.containsKey(sessionId)) {
                replyStarted(callback, sessionId);
            } else {
                replyError(callback, ERROR_SESSION_NOT_FOUND);
            }
            return true;
        }
        if (code == 2 || code == 7) {
            ArrayList<Bundle> requests = data.createTypedArrayList(Bundle.CREATOR);
            ParcelHelper.readParcelable(data, Bundle.CREATOR);
            IBinder callback = data.readStrongBinder();
            if (requests == null || requests.isEmpty()) {
                replyError(callback, ERROR_INVALID_REQUEST);
            } else {
                int sessionId = ++lastSessionId;
                sessions.put(sessionId, requests);
                replyStarted(callback, sessionId);
            }
            return true;
        }
        return false;
    }

    private static void replyStarted(IBinder callback, int sessionId) {
        Bundle state = new Bundle();
        state.putInt("session_id", sessionId);
        BinderProxyBase proxy = new BinderProxyBase(callback, CALLBACK_DESCRIPTOR);
        Parcel parcel = proxy.obtainParcel();
        parcel.writeInt(sessionId);
        parcel.writeInt(1);
        state.writeToParcel(parcel, 0);
        proxy.sendTransaction(parcel, 2);
    }

    private static void replyError(IBinder callback, int errorCode) {
        Bundle error = new Bundle();
        error.putInt("error_code", errorCode);
        BinderProxyBase proxy = new BinderProxyBase(callback, CALLBACK_DESCRIPTOR);
        Parcel parcel = proxy.obtainParcel();
        parcel.writeInt(1);
        error.writeToParcel(parcel, 0);
        proxy.sendTransaction(parcel, 6);
    }
}
