// Stand-in for the event delivery library's synchronization failure; only what app.scheduler calls.
package app.sync;

/**
 * Thrown when a SyncGuard cannot be entered.
 */
public class SyncException extends RuntimeException {
    public SyncException(String message, Throwable cause) {
        super(message, cause);
    }
}
