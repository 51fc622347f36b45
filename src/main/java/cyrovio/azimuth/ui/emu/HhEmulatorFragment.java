/*
 * Handheld emulator screen: a floating button switches between the joystick and an on-screen
 * keyboard, and toolbar items for the tape and drives A and B show drive state and open drive
 * menus. The toolbar item views only exist once the menu is built, so onCreateOptionsMenu posts
 * registerDriveViews to fill actionDrives (slot 0 tape, 1 drive A, 2 drive B).
 * onOptionsItemSelected, updateVisibleDrive and updateTapeStatus then act through those slots. The
 * portrait keyboard choice survives recreation through the instance-state bundle, under the same
 * key in onCreateView and onSaveInstanceState.
 */
package cyrovio.azimuth.ui.emu;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.view.menu.MenuView;
import androidx.appcompat.widget.Toolbar;

import com.noveogroup.android.log.Logger;

import java.util.Arrays;

import jemu.settings.Settings;

import cyrovio.azimuth.App;
import cyrovio.azimuth.Emulator;
import cyrovio.azimuth.R;
import cyrovio.azimuth.ui.HandheldActivity;

import app.input.CpcKeyboardFragment;
import app.input.HhEmulatorRestartTask;
import app.input.JoystickFragment;
import app.input.PreferenceNavigationListener;

import graphics.TextIconDrawable;

public class HhEmulatorFragment extends EmulatorFragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Slot of the tape view in actionDrives; drive A sits at initialIndex + 1 and drive B at
     * initialIndex + 2.
     */
    public static final int initialIndex = 0;  // index of tape menu item

    @Override
    public final void onClick(View view) {
        // When the joystick is showing, the button switches to a keyboard: CpcKeyboardFragment in
        // landscape when cpcKeyboardInLandscape is set, otherwise Settings.keyboardClass. From any
        // other controller, including none, it switches back to the joystick.
        if (view == fab) {
            setupController(controller instanceof JoystickFragment
                    ? landscape && Settings.cpcKeyboardInLandscape ? CpcKeyboardFragment.class : Settings.keyboardClass
                    : JoystickFragment.class);
        } else if (view == display) {
            // Tapping the screen asks for keyboard focus only when no controller is shown and
            // input is not limited to a physical keyboard.
            if (controller == null && !Settings.physicalKeyboardOnly) {
                keyboardConsumer.requestKeyboardFocus();
            }
        } else {
            logger.e("OnClick for unknown " + view);
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public final void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.emulator, menu);

        var app = App.getInstance();
        Resources r = getResources();

        // icons are created only once
        if (playIcon == null) {
            var icon = new TextIconDrawable("\u25BA", r.getDrawable(R.drawable.ic_baseline_tape_24));
            icon.setTextSize(20 * app.density);
            playIcon = icon;
            stoppedIcon = r.getDrawable(R.drawable.ic_baseline_tape_24);
            icon = new TextIconDrawable("\u25CF", r.getDrawable(R.drawable.ic_baseline_tape_24));
            icon.setTextSize(20 * app.density);
            recordIcon = icon;
            icon = new TextIconDrawable("A", r.getDrawable(R.drawable.ic_baseline_disk_24));
            icon.setTextSize(9 * app.density);
            diskIcons[0] = icon;
            icon = new TextIconDrawable("B", r.getDrawable(R.drawable.ic_baseline_disk_24));
            icon.setTextSize(9 * app.density);
            diskIcons[1] = icon;
            icon = new TextIconDrawable("A ", r.getDrawable(R.drawable.ic_baseline_disc_full_24));
            icon.setTextSize(9 * app.density);
            icon.paint.setColor(Color.BLACK);
            discIcons[0] = icon;
            icon = new TextIconDrawable("B ", r.getDrawable(R.drawable.ic_baseline_disc_full_24));
            icon.setTextSize(9 * app.density);
            icon.paint.setColor(Color.BLACK);
            discIcons[1] = icon;
        }

        // Check for drive updates on the next pass of the message loop
        new Handler().post(this::registerDriveViews);
        new Handler().post(this::checkForLateDriveUpdates);
    }

    /**
     * Takes the toolbar's tape and drive item views, once the menu has made them, as the views
     * that open the drive menus.
     */
    public final void registerDriveViews() {
        var activity = getActivity();
        // The posted task can run after the fragment is detached, and then there is nothing to
        // look up.
        if (activity == null) {
            return;
        }
        int[] ids = { R.id.actionTape, R.id.actionDriveA, R.id.actionDriveB };
        for (int i = 0; i < ids.length; i++) {
            View view = activity.findViewById(ids[i]);
            // An item that has no view yet is skipped. A view already stored in its slot is also
            // skipped, so it is not registered for a context menu or given the listener twice.
            if (view != null && view != actionDrives[initialIndex + i]) {
                actionDrives[initialIndex + i] = view;
                registerForContextMenu(view);
                view.setOnLongClickListener(this);
            }
        }
    }

    @Override
    public final View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        logger.d("Creating handheld emulator fragment " + this);
        if (savedInstanceState != null) {
            logger.d("Retrieving handheld emulator fragment instance state");
            // Defaults to true when the saved state has no entry for this key.
            keyboardOnPortrait = savedInstanceState.getBoolean(
                    "cyrovio.azimuth.ui.emu.EmulatorFragment.keyboard_on_portrait", true);
        }
        // Views from an earlier view hierarchy are cleared here; registerDriveViews fills the
        // slots again once the menu has been built.
        Arrays.fill(actionDrives, null);
        // In landscape with dpadAtRight set, the mirrored layout is used.
        View root = inflater.inflate(Settings.dpadAtRight && landscape
                ? R.layout.fragment_home_rtl : R.layout.fragment_home, container, false);
        super.onCreateView(root);

        // setup FAB
        fab = root.findViewById(R.id.fabController);
        fab.setOnClickListener(this);
        // Landscape always starts on the joystick. Portrait starts on the keyboard unless the
        // restored keyboardOnPortrait flag is false.
        if (landscape) {
            setupController(JoystickFragment.class);
        } else if (keyboardOnPortrait) {
            setupController(Settings.keyboardClass);
        } else {
            setupController(JoystickFragment.class);
        }

        display.setOnClickListener(this);
        // A long press on the screen opens the emulated-system preferences
        display.setOnLongClickListener(new PreferenceNavigationListener(this));

        // Without this, onCreateOptionsMenu is not called, and the drive views are never
        // registered.
        setHasOptionsMenu(true);

        if (logger.isEnabled(Logger.Level.DEBUG)) {
            logger.d("Keyboard consumer initial focusability: " + keyboardConsumer.isFocusableInTouchMode());
        }

        return root;
    }

    @Override
    public final boolean onLongClick(View v) {
        // Returning true consumes the long press, which skips the view's own long-press handling
        // that would open its registered context menu. When the fragment is detached, false lets
        // that handling proceed.
        var activity = getActivity();
        if (activity == null) {
            return false;
        }
        activity.closeContextMenu();
        return true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The three drive entries open the context menu of the matching view in actionDrives, and
        // that view is only present after registerDriveViews has found it. Reboot returns false
        // when no emulator is running.
        switch (item.getItemId()) {
            case R.id.actionTape:
                actionDrives[initialIndex].showContextMenu();
                return true;
            case R.id.actionDriveA:
                actionDrives[initialIndex + 1].showContextMenu();
                return true;
            case R.id.actionDriveB:
                actionDrives[initialIndex + 2].showContextMenu();
                return true;
            case R.id.action_reboot:
                var emu = Emulator.current();
                if (emu == null)
                    return false;
                emu.post(new HhEmulatorRestartTask());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        // The two arrays are parallel: the display name at index i belongs to the value at index
        // i. The computer name, in upper case, must equal a value exactly. If no value matches, a
        // generic title is used.
        var models = getResources().getStringArray(R.array.pref_models);
        var modelValues = getResources().getStringArray(R.array.pref_models_values);
        String cpcName = Emulator.getOrCreate().computer.CPCname.toUpperCase();
        String name = null;
        for (int i = 0; i < modelValues.length; i++) {
            if (modelValues[i].equals(cpcName)) {
                name = models[i];
                break;
            }
        }
        if (name == null) {
            name = "Amstrad CPC";
        }
        var activity = (HandheldActivity) getActivity();
        if (activity != null) {
            activity.setTitle(name);
            // The title is set on both the activity and the toolbar inside its app bar.
            var toolbar = (Toolbar) activity.appBarLayout.findViewById(R.id.toolbar);
            toolbar.setTitle(name);
        }
        super.onResume();
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        logger.d("Saving emulator fragment instance state");
        super.onSaveInstanceState(outState);
        outState.putBoolean("cyrovio.azimuth.ui.emu.EmulatorFragment.keyboard_on_portrait", keyboardOnPortrait);
        if (logger.isEnabled(Logger.Level.DEBUG)) {
            logger.d("Saved keyboardOnPortrait = " + keyboardOnPortrait);
        }
    }

    @Override
    public final boolean isArrowKeysMode() {
        // The handheld screen has no arrow-keys mode.
        return false;
    }

    @Override
    public final boolean isJoystickMode() {
        // True only while the joystick controller is shown.
        return controller instanceof JoystickFragment;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public final void updateVisibleDrive(int i, @NonNull Emulator.DriveState status) {
        // i is -1 for the tape, 0 for drive A and 1 for drive B, so i + 1 gives slots 0, 1 and 2.
        // An unavailable drive is made INVISIBLE rather than GONE. An empty drive is shown
        // deactivated at 60% opacity, and a loaded one fully opaque. A read-only medium gets the
        // disc icon, any other state the disk icon for that drive letter.
        if (status == Emulator.DriveState.UNAVAILABLE) {
            if (logger.isEnabled(Logger.Level.VERBOSE)) {
                logger.v("Drive " + i + " not present, removing icon");
            }
            actionDrives[i + 1].setVisibility(View.INVISIBLE);
        } else {
            if (logger.isEnabled(Logger.Level.VERBOSE)) {
                logger.v("Updating drive " + i + ", status=" + status);
            }
            actionDrives[i + 1].setVisibility(View.VISIBLE);
            actionDrives[i + 1].setActivated(status != Emulator.DriveState.EMPTY);
            actionDrives[i + 1].setAlpha(status != Emulator.DriveState.EMPTY ? 1.0f : 0.6f);
            // The tape icon is left to updateTapeStatus.
            if (i != -1) {  // do not update the tape icon
                ((MenuView.ItemView) actionDrives[i + 1]).setIcon(
                        status == Emulator.DriveState.LOADED_READ_ONLY ? discIcons[i] : diskIcons[i]);
            }
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public final void updateTapeStatus(char running, String counter) {
        if (logger.isEnabled(Logger.Level.VERBOSE)) {
            logger.v("Tape status: " + String.format(" %c  %s", running, counter));
        }
        // The icon changes only when the status character differs from the last one applied. The
        // three symbols map to the stopped, recording and playing icons, and any other character
        // leaves the icon as it is. currentTapeStatus is updated only once the tape view exists,
        // so a change that arrives before registration is applied on a later call.
        if (running != currentTapeStatus) {      // Tape status changed, so update icon too
            if (actionDrives[initialIndex] != null) {
                if (running == '\u25A0') {        // STOPPED
                    ((MenuView.ItemView) actionDrives[initialIndex]).setIcon(stoppedIcon);
                } else if (running == '\u25CF') { // RECORDING
                    ((MenuView.ItemView) actionDrives[initialIndex]).setIcon(recordIcon);
                } else if (running == '\u25BA') { // PLAYING
                    ((MenuView.ItemView) actionDrives[initialIndex]).setIcon(playIcon);
                }
                currentTapeStatus = running;
            }
        }
    }

    /**
     * Icons built in onCreateOptionsMenu; each disk and disc array holds one entry for A: and one
     * for B:.
     */
    public Drawable stoppedIcon;
    public TextIconDrawable playIcon;
    public TextIconDrawable recordIcon;
    public final Drawable[] diskIcons = new Drawable[2]; // A: and B:
    public final Drawable[] discIcons = new Drawable[2]; // A: and B:
    /**
     * Starts at 0, so the first status received always counts as a change.
     */
    public char currentTapeStatus = 0;

} // class
