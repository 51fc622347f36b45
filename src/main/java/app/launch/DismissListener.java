/*
 * Dialog button handler that only closes the dialog it was clicked on.
 */
package app.launch;

import android.content.DialogInterface;

public final class DismissListener implements android.content.DialogInterface.OnClickListener {
  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    dialog.dismiss();
  }
}
