/*
 * Shows a long toast on the given activity: a generic unexpected-error string when unexpected is
 * set, otherwise the exception's own message.
 */
package app.emulation;

import android.app.Activity;
import android.widget.Toast;

import cyrovio.azimuth.R;

public final class ErrorToastTask implements Runnable {

    public final Activity activity;
    public final boolean unexpected;
    public final Exception error;

    @Override
    public final void run() {
        // error is read only when unexpected is false, so it may be null for unexpected errors.
        Toast.makeText(activity, (unexpected ? activity.getString(R.string.label_unexpected_error) :
            error.getMessage()), Toast.LENGTH_LONG).show();
    }

    public ErrorToastTask(Activity activity, boolean unexpected, Exception error) {
        this.activity = activity;
        this.unexpected = unexpected;
        this.error = error;
    }
}
