/*
 * Opens the system document picker for an emulated drive and hands the picked Uri to the emulator
 * through the shared Switches fields. The constructor checks that a picker exists and registers
 * this object as the activity-result callback. launch records the target drive in the volatile
 * drive field and starts the picker. onActivityResult publishes the Uri under
 * Switches.LOCK_URI_LAUNCH, then passes an OpenNotifier to SubscriptionManager, which sets drive
 * back to -11 when it runs. A failed or cancelled pick can show a dialog at most once a day, and
 * showFailureDialog only shows it on television devices.
 */
package app.launch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.util.Linkify;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.TelemetryLoggerManager;

import java.lang.ref.WeakReference;
import java.security.NoSuchProviderException;

import app.emulation.SubscriptionManager;

import jemu.settings.Settings;
import jemu.ui.Switches;

import cyrovio.azimuth.App;
import cyrovio.azimuth.R;

public final class FileLauncher implements ActivityResultCallback {
  public static final Logger LOGGER = TelemetryLoggerManager.getLogger();

  /**
   * Held weakly so the launcher does not keep the activity alive; get() returns null once the
   * activity has been collected.
   */
  public final WeakReference<ComponentActivity> activityRef;
  public final ActivityResultLauncher<Intent> launcher;
  /**
   * -11 means no launch is pending; any other value is the drive given to the latest launch.
   */
  public volatile int drive = -11;

  /**
   * Throws NoSuchProviderException when no app handles the picker intent; television devices are
   * probed with GET_CONTENT and others with OPEN_DOCUMENT.
   */
  public FileLauncher(final ComponentActivity activity) throws NoSuchProviderException {
    // Without an app that picks documents there is nothing to launch.
    if (new Intent(App.getInstance().isTelevision ? Intent.ACTION_GET_CONTENT : Intent.ACTION_OPEN_DOCUMENT)
        .addCategory(Intent.CATEGORY_OPENABLE).setType("*/*").resolveActivity(activity.getPackageManager()) == null) {
      throw new NoSuchProviderException("No document picker found");
    }
    // androidx requires this registration before the activity reaches STARTED, so the launcher
    // must be built early in the activity's life.
    this.launcher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this);
    this.activityRef = new WeakReference<>(activity);
    final SubscriptionManager sm = SubscriptionManager.instance;
    if (sm == null) {
      App.reportError(null, new Exception("No SubscriptionHandler found!"));
    } else if (!App.getInstance().isTelevision) {
      final String adkey = sm.getUnavailableMessage(activity, R.string.adkey_upon_external);
      if (adkey != null) {
        LOGGER.w(adkey);
      }
    }
  }

  /**
   * Drive -1 is the tape deck, -2 is any drive, and 0 and 1 are drives A and B.
   */
  public final synchronized void launch(final int drive) {
    final Intent intent = new Intent(
        App.getInstance().isTelevision ? Intent.ACTION_GET_CONTENT : Intent.ACTION_OPEN_DOCUMENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    // For example, drive 0 asks only for octet-stream files, while a drive such as 5 leaves no
    // MIME type set on the intent.
    if (drive != -2 && drive != -1) {
      if ((drive == 0) || (drive == 1)) {
        intent.setType("application/octet-stream");
      }
    } else if (drive == -1) {
      intent.setType("*/*");
      intent.putExtra(Intent.EXTRA_MIME_TYPES,
          new String[] { "image/x-coreldrawtemplate", "application/x-gtar-compressed", "application/x-gtar", });
    } else {
      intent.setType("*/*");
      intent.putExtra(Intent.EXTRA_MIME_TYPES,
          new String[] { "application/octet-stream", "image/x-coreldrawtemplate", "application/x-gtar-compressed",
              "application/x-gtar", });
    }

    try {
      // If a previous drive was never reset, a warning is logged and the new drive replaces it.
      if (this.drive != -11) {
        LOGGER.w("Reentrant call to ExternalFileLauncher, discarding drive %d with %d", this.drive, drive);
      }
      this.drive = drive;
      this.launcher.launch(intent);
    } catch (final ActivityNotFoundException e) {
      // dialog with play store link
      showFailureDialog(R.string.label_no_launcher, R.string.label_no_launcher_description);
    }
  }

  @Override
  public final void onActivityResult(final Object result) {
    final ActivityResult launchResult = (ActivityResult) result;
    // Uses the same monitor as launch, so the drive read here matches the launch that is
    // finishing.
    synchronized (this) {
      if (launchResult.getResultCode() == Activity.RESULT_OK) {
        final Intent resultData = launchResult.getData();
        if (resultData != null) {
          synchronized (Switches.LOCK_URI_LAUNCH) {
            Switches.uriLaunch = resultData.getData();
            // A result arriving with no pending drive (-11) is treated as -2, meaning any drive.
            Switches.uriLaunchDrive = (drive == -11) ? -2 : drive;
            Switches.uriLaunchResetAndBoot = false;
          }
          final ComponentActivity activity = this.activityRef.get();
          final SubscriptionManager sm = SubscriptionManager.instance;
          // The Uri is already published before this early return, so the file is still opened
          // even without the notifier.
          if ((sm == null) || (activity == null)) {
            return;
          }
          final Uri uriLaunch = Switches.uriLaunch;
          final String data =
              (uriLaunch == null) ? null : uriLaunch.toString();
          final String name =
              (data == null) ? null : data.substring(data.lastIndexOf('/') + 1);
          App.logContentSelected("external", data, name);
          sm.reportUnavailable(activity, R.string.adkey_upon_external, new OpenNotifier(this, resultData, activity));
        }
      } else {
        // Reached for any result other than OK, including a cancelled picker.
        LOGGER.i("Could not launch external file: " + launchResult.getResultCode());
        // dialog once a day
        final Settings settings = App.getSettings();
        final long lastNoLauncherDialogTS = settings.get("external_file_failure_dialog_timestamp", 0L);
        // The timestamp is saved before showing, so the dialog appears at most once a day.
        if (System.currentTimeMillis() - lastNoLauncherDialogTS > DateUtils.DAY_IN_MILLIS) {
          settings.set("external_file_failure_dialog_timestamp", System.currentTimeMillis());
          showFailureDialog(R.string.label_launch_failed, R.string.label_launch_failed_description);
        }
      }
    }
  }

  /**
   * Shows the dialog only on a television device that has an active activity; otherwise the call
   * does nothing.
   */
  public static void showFailureDialog(@StringRes final int titleResId, @StringRes final int messageResId) {
    final FragmentActivity activeActivity = App.getInstance().getActiveActivity();
    if (App.getInstance().isTelevision && activeActivity != null) {
      final DialogFragment dialog = new FileLauncher.FailureDialog(titleResId, messageResId);
      dialog.show(activeActivity.getSupportFragmentManager(), "launch_failed");
    }
  }

  /**
   * The string ids are also stored in the fragment arguments, so a recreated dialog can restore
   * them.
   */
  public static final class FailureDialog extends DialogFragment {
    public int messageRes;
    public int titleRes;

    /** Used when the framework recreates the dialog; the ids come back from the arguments. */
    public FailureDialog() {
      super();
    }

    public FailureDialog(@StringRes final int titleRes, @StringRes final int messageRes) {
      super();
      this.titleRes = titleRes;
      this.messageRes = messageRes;
      final Bundle args = new Bundle();
      args.putInt("titleRes", titleRes);
      args.putInt("messageRes", messageRes);
      setArguments(args);
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
      // The no-argument constructor leaves both fields at 0, so they are always reloaded from the
      // arguments here.
      this.titleRes = requireArguments().getInt("titleRes");
      this.messageRes = requireArguments().getInt("messageRes");
      final SpannableString messageSpan = new SpannableString(getString(this.messageRes));
      // Turns web addresses and similar text in the message into clickable links.
      Linkify.addLinks(messageSpan, Linkify.ALL);
      return new AlertDialog.Builder(
              new ContextThemeWrapper(this.getActivity(), android.R.style.Theme_DeviceDefault_Dialog_Alert))
              .setMessage(messageSpan)
              .setTitle(this.titleRes)
              .setCancelable(true)
              .setPositiveButton(R.string.action_go_to_playstore, new GoToPlayStoreListener(this))
              .setNegativeButton(R.string.action_cancel, new DismissListener())
              .create();
    }
  }
}
