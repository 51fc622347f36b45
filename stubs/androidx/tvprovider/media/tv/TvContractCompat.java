// Stand-in for androidx.tvprovider:tvprovider (not served): TvContractCompat, over the framework's android.media.tv.TvContract.
package androidx.tvprovider.media.tv;

import android.content.Context;
import android.media.tv.TvContract;
import android.net.Uri;

/** The TV provider's contract: channel columns and the browsable request. */
public final class TvContractCompat {

    private TvContractCompat() {}

    /** Asks the system to show the channel on the home screen. */
    public static void requestChannelBrowsable(Context context, long channelId) {
        // Calls the framework with no API level check, unlike the library, which does nothing
        // below API 26.
        TvContract.requestChannelBrowsable(context, channelId);
    }

    public static final class Channels {
        public static final String _ID = TvContract.Channels._ID;
        public static final String COLUMN_DISPLAY_NAME = TvContract.Channels.COLUMN_DISPLAY_NAME;
        public static final String COLUMN_BROWSABLE = TvContract.Channels.COLUMN_BROWSABLE;
        public static final String TYPE_PREVIEW = TvContract.Channels.TYPE_PREVIEW;
        public static final Uri CONTENT_URI = TvContract.Channels.CONTENT_URI;

        private Channels() {}
    }
}
