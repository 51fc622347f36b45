// Stand-in for the split-install library's failure carrying the service's error code.
package splitinstall;

public final class ErrorCodeException extends Exception {
    public final int errorCode;

    public ErrorCodeException(int errorCode) {
        super("Install error code " + errorCode);
        this.errorCode = errorCode;
    }
}
