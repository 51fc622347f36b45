package app.scheduler;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

/**
 * Schedules the next attempt, the number plus one, for this context. It is meant to run as a
 * SynchronizationGuard critical section.
 */
public final class RetryLaterCallable implements SynchronizationGuard.CriticalSection<Object> {
    public final DeliveryWorker worker;
    public final TransportContext transportContext;
    public final int attemptNumber;

    public RetryLaterCallable(DeliveryWorker worker, TransportContext transportContext, int attemptNumber) {
        this.worker = worker;
        this.transportContext = transportContext;
        this.attemptNumber = attemptNumber;
    }

    @Override
    public final Object execute() {
        worker.workScheduler.schedule(transportContext, attemptNumber + 1);
        return null;
    }
}
