// Stand-in for androidx.tvprovider:tvprovider (not served): ChannelLogoUtils, writing through the framework's TvContract logo uri.
package androidx.tvprovider.media.tv;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.tv.TvContract;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

/** Stores a channel's logo in the TV provider. */
public final class ChannelLogoUtils {

    private static final String TAG = "ChannelLogoUtils";

    private ChannelLogoUtils() {}

    /** Writes the logo as PNG to the channel's logo uri; false if it could not be written. */
    public static boolean storeChannelLogo(Context context, long channelId, Bitmap logo) {
        if (logo == null) {
            Log.w(TAG, "No logo for channel #" + channelId);
            return false;
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(TvContract.buildChannelLogoUri(channelId))) {
            if (out == null) {
                return false;
            }
            return logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "Could not store the logo of channel #" + channelId, e);
            return false;
        }
    }
}
