/*
 * Unchecked exception carrying a message and optionally a wrapped cause.
 */
package app.splitinstall.ipc;

public class SplitInstallException extends RuntimeException {
    public SplitInstallException(String str) {
        super(str);
    }

    public SplitInstallException(String str, Exception exc) {
        super(str, exc);
    }
}
