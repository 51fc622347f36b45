// Stand-in for the asset-pack library's remote service interface (the store's asset-module service).
package app.splitinstall.ipc;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import app.split.ChunkFileDescriptorCallback;
import app.split.KeepAliveCallback;
import app.split.NotifySessionFailedCallback;

/**
 * The store's real interface has more calls than these three, such as starting downloads.
 */
public interface RemotePackService extends IInterface {
    void getChunkFileDescriptor(String packageName, Bundle chunk, Bundle extras,
            ChunkFileDescriptorCallback callback) throws RemoteException;

    void keepAlive(String packageName, Bundle extras, KeepAliveCallback callback) throws RemoteException;

    void notifySessionFailed(String packageName, Bundle session, Bundle extras,
            NotifySessionFailedCallback callback) throws RemoteException;
}
