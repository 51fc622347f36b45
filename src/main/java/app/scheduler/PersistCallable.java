package app.scheduler;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

/**
 * Returns the events stored for this context through loadEvents. It is run as a
 * SynchronizationGuard critical section.
 */
public final class PersistCallable implements SynchronizationGuard.CriticalSection<Object> {
    public final DeliveryWorker worker;
    public final TransportContext transportContext;

    public PersistCallable(DeliveryWorker worker, TransportContext transportContext) {
        this.worker = worker;
        this.transportContext = transportContext;
    }

    @Override
    public final Object execute() {
        return worker.eventStore.loadEvents(transportContext);
    }
}
