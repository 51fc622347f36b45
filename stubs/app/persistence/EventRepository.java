// Stand-in for the event delivery library's event store; only what app.scheduler calls.
package app.persistence;

import com.google.android.datatransport.runtime.TransportContext;

import java.util.List;

public interface EventRepository {
    /**
     * Deletes the events older than the store's retention and returns how many were deleted.
     */
    int purgeExpired();

    /**
     * Returns the events stored for the context, oldest first.
     */
    List<StoredEvent> loadEvents(TransportContext context);

    /**
     * Deletes the given events, once delivered.
     */
    void remove(List<StoredEvent> events);

    final class StoredEvent {
        public final long id;
        public final String source;
        public final byte[] payload;

        public StoredEvent(long id, String source, byte[] payload) {
            this.id = id;
            this.source = source;
            this.payload = payload;
        }
    }
}
