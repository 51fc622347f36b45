/*
 * Handles system broadcasts and manages the app's default Android TV preview channel.
 * getDefaultChannelId takes the channel id from Settings, falls back to a lookup by display name
 * and finally creates the channel, then stores the id so later calls skip the provider query.
 * After boot, onReceive starts a ContentReloadTask thread on older IAB builds. When the TV system
 * asks the app to initialize programs, it posts a StartupTask to the main thread.
 */
package cyrovio.azimuth;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.tvprovider.media.tv.Channel;
import androidx.tvprovider.media.tv.ChannelLogoUtils;
import androidx.tvprovider.media.tv.TvContractCompat;

import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.TelemetryLoggerManager;

import app.emulation.ContentReloadTask;
import app.emulation.StartupTask;

import cyrovio.azimuth.ui.SplashScreen;

public class BroadcastListener extends BroadcastReceiver {

  public static final Logger log = TelemetryLoggerManager.getLogger();
  /**
   * Columns requested when listing channels; Channel.fromCursor reads the id and display name used
   * for matching.
   */
  public static final String[] CHANNEL_PROJECTION = {
      TvContractCompat.Channels._ID,
      TvContractCompat.Channels.COLUMN_DISPLAY_NAME,
      TvContractCompat.Channels.COLUMN_BROWSABLE};
  /**
   * Loaded from resources on the first call to getDefaultChannelId that passes the API check.
   */
  public static String defaultChannelName = null;

  /**
   * Synchronized so that concurrent callers cannot both miss the stored id and each create a
   * channel.
   */
  public static synchronized long getDefaultChannelId() {
    long channelId = -1;
    // Devices at API 25 (N_MR1) or below get -1, and nothing is read or created.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
      return channelId;
    }
    final App context = App.getInstance();
    if (defaultChannelName == null) {
      defaultChannelName = context.getString(R.string.default_channel_name);
    }
    // 0 is the default for "not stored yet"; any other stored value is returned as is, without
    // checking the provider.
    channelId = App.getSettings().get("default_channel", 0L);

    // Here we do not have a valid channel id. This means we must query its actual value,
    // or else create a new one, in case this is the first time application ever runs
    if (channelId == 0) {
      // Try to retrieve the channel by its display name
      Cursor cursor = App.getInstance().getContentResolver().query(
          TvContractCompat.Channels.CONTENT_URI, CHANNEL_PROJECTION, null, null, null);
      // The first channel whose display name equals defaultChannelName is reused; the cursor is
      // closed whether or not one matched.
      if (cursor != null && cursor.moveToFirst()) {
        do {
          Channel channel = Channel.fromCursor(cursor);
          if (defaultChannelName.equals(channel.getDisplayName())) {
            channelId = channel.getId();
            log.i("TV channel not in Settings but yet already exists. Using channel #" + channelId);
            break;
          }
        } while (cursor.moveToNext());
      }
      if (cursor != null) {
        cursor.close();
      }
      // No match: a preview channel is inserted whose app link opens SplashScreen. Its id is
      // parsed from the returned URI, and it then gets the channelicon logo and a request to be
      // made browsable.
      if (channelId == 0) {
        final Channel.Builder builder = new Channel.Builder();
        builder.setType(TvContractCompat.Channels.TYPE_PREVIEW).setDisplayName(defaultChannelName)
            .setAppLinkIntentUri(Uri.parse(new Intent(context, SplashScreen.class).toUri(Intent.URI_INTENT_SCHEME)));
        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = resolver.insert(TvContractCompat.Channels.CONTENT_URI, builder.build().toContentValues());
        channelId = ContentUris.parseId(uri);

        ChannelLogoUtils.storeChannelLogo(context, channelId,
            BitmapFactory.decodeResource(context.getResources(), R.drawable.channelicon));
        TvContractCompat.requestChannelBrowsable(context, channelId);
        log.i("TV channel not existing. Created new channel #" + channelId);
      }
      // Stored so the next call takes the else branch without querying.
      App.getSettings().set("default_channel", channelId);
    } else {
      if (log.isEnabled(Logger.Level.DEBUG)) {
        log.d("TV channel found existing: #" + channelId);
      }
    }
    return channelId;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    log.i("Received broadcasted intent " + intent);
    switch (intent.getAction()) {
      case Intent.ACTION_BOOT_COMPLETED:
        // After boot, only IAB builds on API 25 or below start ContentReloadTask, on a separate
        // named thread.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 && App.isIabBuild) {
          final Thread bootInitializer = new Thread(new ContentReloadTask(), "LegacyRecommendationsInitializer");
          bootInitializer.start();
        }
        break;
      case TvContract.ACTION_INITIALIZE_PROGRAMS:
        // StartupTask(0) is posted to the main looper, so it runs in a later message after
        // onReceive returns.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new StartupTask(0));
        break;
      // Any other action is only logged at the top of onReceive.
      default:
    }
  }
}
