package app.launch;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import cyrovio.azimuth.App;

public final class GoToPlayStoreListener implements DialogInterface.OnClickListener {
  public final FileLauncher.FailureDialog dialog;

  public GoToPlayStoreListener(final FileLauncher.FailureDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    // The stored fragment is used instead of the DialogInterface argument, because startActivity
    // is called on the fragment.
    final FileLauncher.FailureDialog fragment = this.dialog;
    final Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
    final Uri uri = Uri.parse("market://details?id=nextapp.fx");
    playStoreIntent.setData(uri);
    try {
      fragment.startActivity(playStoreIntent);
    } catch (final ActivityNotFoundException e) {
      App.reportError(fragment.getActivity(), e);
    }
  }
}
