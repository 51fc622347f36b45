/*
 * A Runnable placeholder; running it changes no state.
 */
package app.scheduler;

public final class AlarmReceiverTask implements Runnable {
    @Override
    public final void run() {
        // Intentionally does nothing.
    }
}
