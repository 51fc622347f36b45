package app.scheduler;

import app.context.DeliveryContext;
import app.sync.SyncGuard;

/**
 * Returns the events stored for this context through loadEvents. It is run as a SyncGuard section.
 */
public final class PersistCallable implements SyncGuard.Section {
    public final DeliveryWorker worker;
    public final DeliveryContext transportContext;

    public PersistCallable(DeliveryWorker worker, DeliveryContext transportContext) {
        this.worker = worker;
        this.transportContext = transportContext;
    }

    @Override
    public final Object execute() {
        return worker.eventStore.loadEvents(transportContext);
    }
}
