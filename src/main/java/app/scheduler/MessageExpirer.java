/*
 * Plays two roles. As a critical section, it asks the repository to purge expired events and
 * returns that call's result. As a cursor transform, it reports each row as an event dropped for
 * being too old.
 */
package app.scheduler;

import android.database.Cursor;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import app.persistence.EventRepository;
import app.persistence.SqliteEventRepository;

public final class MessageExpirer implements SynchronizationGuard.CriticalSection<Object>, SqliteEventRepository.Transform {
    public final EventRepository database;

    // Reports every row of the cursor as dropped for being too old.
    @Override
    public final Object apply(Object obj) {
        Cursor cursor = (Cursor) obj;
        // The repository must be a SqliteEventRepository, or this cast throws ClassCastException.
        SqliteEventRepository sqliteStore = (SqliteEventRepository) database;
        int count;
        String source;
        while (cursor.moveToNext()) {
            // Column 0 is read as a count and column 1 as a source name, so the cursor's query
            // must return them in that order. An empty cursor records nothing.
            count = cursor.getInt(0);
            source = cursor.getString(1);
            sqliteStore.recordDrop(count, LogEventDropped.Reason.MESSAGE_TOO_OLD, source);
        }
        return null;
    }

    public MessageExpirer(EventRepository db) {
        this.database = db;
    }

    @Override
    public final Object execute() {
        return database.purgeExpired();
    }
}
