// Stand-in for the event delivery library's synchronization guard; only what app.scheduler calls.
package app.sync;

/**
 * Runs a section of work while holding the event store's lock.
 */
public interface SyncGuard {
    /**
     * @throws SyncException when the guard cannot be entered
     */
    Object runCritical(Section section);

    interface Section {
        Object execute();
    }
}
