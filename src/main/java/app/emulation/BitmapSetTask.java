/*
 * Shows the holder's bitmap in the given image view, reading the field only when run, not when
 * constructed.
 */
package app.emulation;

import android.widget.ImageView;

public final class BitmapSetTask implements Runnable {

    public final CpcKeyboard holder;
    public final ImageView view;

    public BitmapSetTask(CpcKeyboard holder, ImageView view) {
        this.holder = holder;
        this.view = view;
    }

    @Override
    public final void run() {
        view.setImageBitmap(holder.bitmap);
    }
}
