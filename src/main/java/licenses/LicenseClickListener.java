/*
 * Opens a dialog for a list item by indexing entries with the tapped position, so the list's rows
 * must be LicenseEntry objects in the same order as entries.
 */
package licenses;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

/**
 * Shows the licence text of the tapped entry in a dialog titled with the library's name.
 */
public final class LicenseClickListener implements AdapterView.OnItemClickListener {
  public final Activity activity;
  public final List entries;

  public LicenseClickListener(Activity activity, List entries) {
    this.activity = activity;
    this.entries = entries;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The raw list is cast per item; a position past the end of entries throws
    // IndexOutOfBoundsException.
    LicenseEntry entry = (LicenseEntry) entries.get(position);
    // The OK button has a null listener, so tapping it only dismisses the dialog.
    new AlertDialog.Builder(activity)
        .setTitle(entry.name)
        .setMessage(entry.text)
        .setPositiveButton(android.R.string.ok, null)
        .show();
  }
}
