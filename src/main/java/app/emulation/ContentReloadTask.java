package app.emulation;

import com.noveogroup.android.log.Logger;

import cyrovio.azimuth.BroadcastListener;
import cyrovio.azimuth.content.Gallery;

public final class ContentReloadTask implements Runnable{

    @Override
    public final void run() {
        Logger logger = BroadcastListener.log;
        // Reloads the favorites gallery.
        Gallery.getFavorites().reload();
    }
}
