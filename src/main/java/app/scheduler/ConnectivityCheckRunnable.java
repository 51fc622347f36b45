/*
 * Performs one delivery attempt for a transport context. It first purges expired events under the
 * worker's synchronization guard, then checks the network. When connected it delivers; when
 * offline it schedules the next attempt under the guard. A SynchronizationException schedules the
 * next attempt instead of failing, and the callback runs in every case.
 */
package app.scheduler;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.synchronization.SynchronizationException;

public final class ConnectivityCheckRunnable
        implements Runnable {
    public final DeliveryWorker worker;
    public final TransportContext transportContext;
    public final int attemptNumber;
    public final Runnable callback;

    @Override
    public final void run() {
        try {
            // The purge runs before the connectivity check, so expired events are dropped even
            // when the device is offline.
            worker.guard.runCriticalSection(new MessageExpirer(worker.eventStore));
            // Null network info counts as offline.
            NetworkInfo activeNetworkInfo =
                    ((ConnectivityManager) worker.context.getSystemService(Context.CONNECTIVITY_SERVICE))
                            .getActiveNetworkInfo();
            boolean hasNetworkConnectivity =
                    activeNetworkInfo != null && activeNetworkInfo.isConnected();
            if (!hasNetworkConnectivity) {
                // The next attempt is the current number plus one, so attempt 2 schedules attempt
                // 3.
                worker.guard.runCriticalSection(new RetryLaterCallable(worker, transportContext, attemptNumber));
            } else {
                worker.deliver(transportContext, attemptNumber);
            }
        } catch (SynchronizationException e) {
            // A SynchronizationException from any step schedules the attempt number plus one
            // instead of failing.
            worker.workScheduler.schedule(transportContext, attemptNumber + 1);
        } finally {
            // The finally block runs even on exceptions that are not caught here, so the caller
            // always learns that the attempt ended.
            callback.run();
        }
    }

    public ConnectivityCheckRunnable(DeliveryWorker worker, TransportContext transportContext, int attemptNumber, Runnable runnable) {
        this.worker = worker;
        this.transportContext = transportContext;
        this.attemptNumber = attemptNumber;
        this.callback = runnable;
    }
}
