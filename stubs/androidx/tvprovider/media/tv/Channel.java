// Stand-in for androidx.tvprovider:tvprovider (not served): Channel and its Builder, as the framework's TvContract.Channels columns.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.tv.TvContract;
import android.net.Uri;

/** One row of the TV provider's channel table. */
public final class Channel {

    private final ContentValues values;

    private Channel(ContentValues values) {
        this.values = values;
    }

    /** The channel at the cursor's current row, from whichever columns the cursor holds. */
    public static Channel fromCursor(Cursor cursor) {
        ContentValues values = new ContentValues();
        // Copies every column as the cursor holds it, blobs as byte arrays and all other columns
        // as strings, where the library reads a fixed set of columns each with its typed getter;
        // getId still works because getAsLong parses the string.
        DatabaseUtils.cursorRowToContentValues(cursor, values);
        return new Channel(values);
    }

    /** The row id, or -1 for a channel not read from the provider. */
    public long getId() {
        Long id = values.getAsLong(TvContract.Channels._ID);
        return id == null ? -1 : id;
    }

    public String getDisplayName() {
        return values.getAsString(TvContract.Channels.COLUMN_DISPLAY_NAME);
    }

    /** The values to insert or update the channel with; the row id is left out. */
    public ContentValues toContentValues() {
        ContentValues copy = new ContentValues(values);
        copy.remove(TvContract.Channels._ID);
        return copy;
    }

    public static final class Builder {

        private final ContentValues values = new ContentValues();

        public Builder setType(String type) {
            values.put(TvContract.Channels.COLUMN_TYPE, type);
            return this;
        }

        public Builder setDisplayName(String displayName) {
            values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, displayName);
            return this;
        }

        public Builder setAppLinkIntentUri(Uri appLinkIntentUri) {
            values.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, appLinkIntentUri == null ? null : appLinkIntentUri.toString());
            return this;
        }

        public Channel build() {
            return new Channel(new ContentValues(values));
        }
    }
}
