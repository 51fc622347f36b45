// Stand-in for the event delivery library's SQLite event store; only what app.scheduler calls.
package app.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.synchronization.SynchronizationException;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.datatransport.runtime.time.Clock;

import java.util.ArrayList;
import java.util.List;

import app.scheduler.MessageExpirer;

/**
 * Events waiting for delivery and counts of dropped events, in one SQLite database. It is also the
 * guard that runs sections in one of its transactions.
 */
public class SqliteEventRepository extends SQLiteOpenHelper implements EventRepository, SynchronizationGuard {
    public static final int SCHEMA_VERSION = 1;

    /**
     * Turns the rows of a cursor into a result.
     */
    public interface Transform {
        Object apply(Object cursor);
    }

    public final Clock clock;
    public final long maxAgeMillis;

    /**
     * @param name database file name, or null for a database held in memory
     * @param maxAgeMillis events stored longer than this are purged as too old
     */
    public SqliteEventRepository(Context context, String name, Clock clock, long maxAgeMillis) {
        super(context, name, null, SCHEMA_VERSION);
        this.clock = clock;
        this.maxAgeMillis = maxAgeMillis;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL,"
                + " priority INTEGER NOT NULL, source TEXT NOT NULL, payload BLOB NOT NULL,"
                + " timestamp_ms INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE dropped_events (source TEXT NOT NULL, reason INTEGER NOT NULL,"
                + " events_dropped_count INTEGER NOT NULL, PRIMARY KEY (source, reason))");
    }

    /**
     * Empty: this store has only schema version 1, whereas the library's event store migrates its
     * tables step by step between schema versions.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public <T> T runCriticalSection(CriticalSection<T> section) {
        SQLiteDatabase db;
        try {
            // Fails at once when the database cannot be opened or locked, whereas the library's
            // event store keeps retrying until its lock timeout before it throws
            // SynchronizationException.
            db = getWritableDatabase();
        } catch (SQLiteException e) {
            throw new SynchronizationException("Cannot open the event store", e);
        }
        db.beginTransaction();
        try {
            T result = section.execute();
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores an event from source for delivery to the context, timed now.
     */
    public long persist(TransportContext context, String source, byte[] payload) {
        ContentValues values = new ContentValues();
        values.put("backend_name", context.getBackendName());
        values.put("priority", context.getPriority().ordinal());
        values.put("source", source);
        values.put("payload", payload);
        values.put("timestamp_ms", clock.getTime());
        return getWritableDatabase().insertOrThrow("events", null, values);
    }

    /**
     * Records the expired events per source as dropped (through MessageExpirer), then deletes them.
     */
    @Override
    public int purgeExpired() {
        SQLiteDatabase db = getWritableDatabase();
        String[] cutoff = {String.valueOf(clock.getTime() - maxAgeMillis)};
        db.beginTransaction();
        try {
            Cursor cursor = db.rawQuery(
                    "SELECT COUNT(*), source FROM events WHERE timestamp_ms < ? GROUP BY source", cutoff);
            try {
                new MessageExpirer(this).apply(cursor);
            } finally {
                cursor.close();
            }
            int deleted = db.delete("events", "timestamp_ms < ?", cutoff);
            db.setTransactionSuccessful();
            return deleted;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public List<StoredEvent> loadEvents(TransportContext context) {
        List<StoredEvent> events = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT _id, source, payload FROM events WHERE backend_name = ? AND priority = ? ORDER BY _id",
                new String[] {context.getBackendName(), String.valueOf(context.getPriority().ordinal())});
        try {
            while (cursor.moveToNext()) {
                events.add(new StoredEvent(cursor.getLong(0), cursor.getString(1), cursor.getBlob(2)));
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    @Override
    public void remove(List<StoredEvent> events) {
        SQLiteDatabase db = getWritableDatabase();
        for (StoredEvent event : events) {
            db.delete("events", "_id = ?", new String[] {String.valueOf(event.id)});
        }
    }

    /**
     * Adds count to the events from source dropped for reason.
     */
    public void recordDrop(int count, LogEventDropped.Reason reason, String source) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("INSERT OR IGNORE INTO dropped_events (source, reason, events_dropped_count) VALUES (?, ?, 0)",
                new Object[] {source, reason.ordinal()});
        db.execSQL("UPDATE dropped_events SET events_dropped_count = events_dropped_count + ?"
                + " WHERE source = ? AND reason = ?", new Object[] {count, source, reason.ordinal()});
    }

    /**
     * Returns how many events from source were dropped for reason.
     */
    public long countDropped(String source, LogEventDropped.Reason reason) {
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT events_dropped_count FROM dropped_events WHERE source = ? AND reason = ?",
                new String[] {source, String.valueOf(reason.ordinal())});
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
        }
    }
}
