/*
 * Holds state listeners and passes each StateUpdate to every one while holding the set's lock;
 * other access to listeners should also synchronize on this object.
 */
package app.splitinstall.ipc;

import androidx.annotation.GuardedBy;

import java.util.HashSet;
import java.util.Iterator;

import listeners.StateUpdateListener;
import splitinstall.StateUpdate;

public final class ListenerSet {

    @GuardedBy("this")
    public final HashSet listeners = new HashSet();

    public final synchronized void notifyListeners(StateUpdate stateUpdate) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((StateUpdateListener) it.next()).onStateUpdate(stateUpdate);
        }
    }
}
