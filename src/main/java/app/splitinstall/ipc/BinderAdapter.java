/*
 * Converts a raw IBinder into an interface object for callers.
 */
package app.splitinstall.ipc;

import android.os.IBinder;

public interface BinderAdapter {
    Object asInterface(IBinder binder);
}
