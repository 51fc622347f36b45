/*
 * A runnable whose only work is the gallery reload, so the reload can be posted or scheduled.
 */
package app.emulation;

import cyrovio.azimuth.content.Gallery;

public final class ContentReloadTask implements Runnable{

    @Override
    public final void run() {
        // Reloads the favorites gallery.
        Gallery.getFavorites().reload();
    }
}
