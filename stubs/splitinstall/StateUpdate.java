// Stand-in for the split-install library's session state update (a type handed to listeners).
package splitinstall;

public interface StateUpdate {
}
