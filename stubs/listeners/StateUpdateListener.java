// Stand-in for the split-install library's session state listener (a type the caller hands in).
package listeners;

import splitinstall.StateUpdate;

public interface StateUpdateListener {
    void onStateUpdate(StateUpdate stateUpdate);
}
