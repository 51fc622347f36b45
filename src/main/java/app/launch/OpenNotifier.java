/*
 * Callback given to SubscriptionManager.reportUnavailable after a file is picked. When it runs, it
 * logs the intent, shows a toast naming the drive the image went to, and sets the launcher's drive
 * back to -11, so the next launch is not reported as overlapping.
 */
package app.launch;

import android.content.Intent;
import android.widget.Toast;

import androidx.activity.ComponentActivity;

import callback.ResultConsumer;

import cyrovio.azimuth.R;

public final class OpenNotifier implements ResultConsumer {
  public final ComponentActivity activity;
  public final Intent intent;
  public final FileLauncher launcher;

  public OpenNotifier(final FileLauncher launcher, final Intent intent, final ComponentActivity activity) {
    this.launcher = launcher;
    this.intent = intent;
    this.activity = activity;
  }

  @Override
  public final void accept(final Object m) {
    final Boolean isProLicense = (Boolean) m;
    FileLauncher.LOGGER.i("Opening: " + intent);
    String driveStr = null;
    // Drive -1 is the tape deck, 0 is A and 1 is B; any other value, including -2, is shown as the
    // first available drive.
    if (launcher.drive == -1) {
      driveStr = activity.getString(R.string.label_tape_deck);
    } else if (launcher.drive == 1) {
      driveStr = "B";
    } else if (launcher.drive == 0) {
      driveStr = "A";
    } else {
      driveStr = activity.getString(R.string.label_first_available_drive);
    }
    Toast.makeText(activity, activity.getString(R.string.label_image_loaded, driveStr), Toast.LENGTH_SHORT).show();
    launcher.drive = -11;
  }
}
