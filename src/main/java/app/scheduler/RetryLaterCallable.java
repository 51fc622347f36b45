package app.scheduler;

import app.context.DeliveryContext;
import app.sync.SyncGuard;

/**
 * Schedules the next attempt, the number plus one, for this context. It is meant to run as a
 * SyncGuard section.
 */
public final class RetryLaterCallable implements SyncGuard.Section {
    public final DeliveryWorker worker;
    public final DeliveryContext transportContext;
    public final int attemptNumber;

    public RetryLaterCallable(DeliveryWorker worker, DeliveryContext transportContext, int attemptNumber) {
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
