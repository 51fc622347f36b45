// Stand-in for the event delivery library's uploader; only what app.scheduler calls.
package app.scheduler;

import android.content.Context;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.persistence.EventRepository;

/**
 * Delivers the events stored for a context to the upload endpoint.
 */
public class DeliveryWorker {
    public final Context context;
    public final SynchronizationGuard guard;
    public final EventRepository eventStore;
    public final WorkScheduler workScheduler;
    public final UploadEndpoint endpoint;

    public DeliveryWorker(Context context, SynchronizationGuard guard, EventRepository eventStore,
            WorkScheduler workScheduler, UploadEndpoint endpoint) {
        this.context = context;
        this.guard = guard;
        this.eventStore = eventStore;
        this.workScheduler = workScheduler;
        this.endpoint = endpoint;
    }

    /**
     * Sends the stored batch and deletes it once sent; a failed send schedules the next attempt
     * and keeps the events.
     */
    public void deliver(TransportContext transportContext, int attemptNumber) {
        @SuppressWarnings("unchecked")
        List<EventRepository.StoredEvent> events =
                (List<EventRepository.StoredEvent>) guard.runCriticalSection(new PersistCallable(this, transportContext));
        if (events.isEmpty()) {
            return;
        }
        List<byte[]> batch = new ArrayList<>();
        for (EventRepository.StoredEvent event : events) {
            batch.add(event.payload);
        }
        try {
            endpoint.send(transportContext.getBackendName(), batch);
        } catch (IOException e) {
            guard.runCriticalSection(new RetryLaterCallable(this, transportContext, attemptNumber));
            return;
        }
        guard.runCriticalSection(() -> {
            eventStore.remove(events);
            return null;
        });
    }
}
