/*
 * Android TV emulator screen with floating buttons for reset, joystick and arrow keys, plus tape
 * and drive buttons with text labels. Joystick and arrow-key modes exclude each other.
 * toggleKeyboard turns a mode on or off by changing the focus and key interception of
 * keyboardConsumer and by removing or restoring the on-screen keyboard. The drive views come
 * straight from the layout in onCreateView, so actionDrives (slot 0 tape, 1 drive A, 2 drive B) is
 * filled from creation. A long press on reset opens the emulated-system preferences.
 */
package cyrovio.azimuth.ui.emu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.navigation.Navigation;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.noveogroup.android.log.Logger;

import jemu.settings.Settings;

import cyrovio.azimuth.R;
import cyrovio.azimuth.Emulator;

import app.input.TvEmulatorRestartTask;

/**
 * Fragment of the Android TV emulator.
 */
public class TvEmulatorFragment extends EmulatorFragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Slot of the tape view in actionDrives and driveLabels; the drives follow at +1 and +2.
     */
    public static final int initialIndex = 0;  // index of tape menu item

    @Override
    public final void onClick(View view) {
        if (view == resetButton) {
            var emu = Emulator.current();
            if (emu == null)
                return;
            // Reset does nothing when no emulator is running.
            emu.post(new TvEmulatorRestartTask());
        } else if (view == joystickButton || view == arrowsButton) {
            // A click turns a mode on, and a click on the active mode's button turns it off; while
            // a mode is active, clicks on the other button are ignored.
            if (view == selectedButton || (!isJoystickMode() && !isArrowKeysMode())) {
                // Records which button owns the mode; toggleKeyboard reads it and flips that
                // button.
                selectedButton = (FloatingActionButton) view;
                toggleKeyboard();
            }
        } else if (view == actionDrives[initialIndex] || view == actionDrives[initialIndex + 1] || view == actionDrives[initialIndex + 2]) {
            // A click on a drive or tape button opens the context menu registered in onCreateView.
            view.showContextMenu();
        } else {
            logger.e("OnClick for unknown " + view);
        }
    }

    @Override
    public final View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        logger.d("Creating TV emulator fragment " + this);
        View root = inflater.inflate(R.layout.tv_fragment_home, container, false);
        super.onCreateView(root);

        arrowsButton = root.findViewById(R.id.fabArrows);
        arrowsButton.setOnClickListener(this);
        joystickButton = root.findViewById(R.id.fabJoystick);
        joystickButton.setOnClickListener(this);
        resetButton = root.findViewById(R.id.fabReset);
        resetButton.setOnClickListener(this);

        actionDrives[initialIndex + 1] = root.findViewById(R.id.actionDriveA);
        actionDrives[initialIndex + 1].setOnClickListener(this);
        actionDrives[initialIndex + 2] = root.findViewById(R.id.actionDriveB);
        actionDrives[initialIndex + 2].setOnClickListener(this);
        actionDrives[initialIndex] = root.findViewById(R.id.actionTape);
        actionDrives[initialIndex].setOnClickListener(this);

        driveLabels[initialIndex + 1] = root.findViewById(R.id.labelDriveA);
        driveLabels[initialIndex + 2] = root.findViewById(R.id.labelDriveB);
        driveLabels[initialIndex] = root.findViewById(R.id.labelTape);

        resetButton.setOnLongClickListener(this);
        // The loop dereferences every entry of actionDrives, so each slot it holds must be filled
        // above.
        for (View actionDrive : actionDrives) {
            registerForContextMenu(actionDrive);
            actionDrive.setOnLongClickListener(this);
        }

        setupController(Settings.keyboardClass);

        // Remembers the original touch-mode focusability, so toggleKeyboard can restore it when a
        // mode is turned off.
        wasFocusableInTouchMode = keyboardConsumer.isFocusableInTouchMode();
        if (logger.isEnabled(Logger.Level.DEBUG)) {
            logger.d("Keyboard consumer initial focusability: " + wasFocusableInTouchMode);
        }

        selectedButton = null;
        // Called directly, not posted, because the drive views already exist in this layout.
        checkForLateDriveUpdates();

        arrowsButton.requestFocus();

        return root;
    }

    @Override
    public final boolean onLongClick(View v) {
        // Any other long-pressed view is consumed after closing an open context menu, except when
        // the fragment is detached.
        if (v == resetButton) {
            // open the emulated system preferences
            Navigation.findNavController(display).navigate(R.id.action_to_emulatedSystemPreferences);
            return true;
        }
        var activity = getActivity();
        if (activity == null) {
            return false;
        }
        activity.closeContextMenu();
        return true;
    }

    @Override
    public final boolean isArrowKeysMode() {
        // Both modes are read from the buttons' activated state, which only toggleKeyboard
        // changes.
        return arrowsButton.isActivated();
    }

    @Override
    public final boolean isJoystickMode() {
        return joystickButton.isActivated();
    }

    @Override
    public final void updateVisibleDrive(int i, Emulator.DriveState status) {
        // Same slot mapping as the handheld fragment: i = -1 is the tape, 0 drive A, 1 drive B.
        // Each label follows its button's visibility and activation. A read-only medium shows the
        // cdrom image, and any other state the disk image.
        if (status == Emulator.DriveState.UNAVAILABLE) {
            actionDrives[i + 1].setVisibility(View.INVISIBLE);
            driveLabels[i + 1].setVisibility(View.INVISIBLE);
        } else {
            actionDrives[i + 1].setVisibility(View.VISIBLE);
            actionDrives[i + 1].setActivated(status != Emulator.DriveState.EMPTY);
            driveLabels[i + 1].setVisibility(View.VISIBLE);
            driveLabels[i + 1].setActivated(status != Emulator.DriveState.EMPTY);
            if (i != -1) {  // do not update the tape icon
                ((ImageButton) actionDrives[i + 1]).setImageResource(
                        status == Emulator.DriveState.LOADED_READ_ONLY ? R.drawable.cdrom : R.drawable.diskicon);
            }
        }
    }

    @Override
    public final void updateTapeStatus(char running, String counter) {
        // For example, a counter of "0042" yields a space, the status character, two spaces and
        // "0042". Nothing is shown until the label has been found.
        if (driveLabels[initialIndex] != null) {
            String status = String.format(" %c  %s", running, counter);
            if (logger.isEnabled(Logger.Level.DEBUG)) {
                logger.d("Tape status: " + status);
            }
            driveLabels[initialIndex].setText(status);
        }
    }

    public final void toggleKeyboard() {
        // Needs selectedButton to be set, as onClick does first. Turning a mode on makes
        // keyboardConsumer focusable and focused, clears both intercept flags and removes the
        // on-screen controller. Turning it off restores touch-mode focusability if it was on at
        // creation, otherwise drops focusability, sets the intercept flags and brings back
        // Settings.keyboardClass.
        boolean activate = !selectedButton.isActivated();
        selectedButton.setActivated(activate);
        if (activate) {
            // activate keyboard
            keyboardConsumer.setFocusableInTouchMode(true);
            keyboardConsumer.requestFocus();
        } else if (wasFocusableInTouchMode) {
            keyboardConsumer.setFocusableInTouchMode(true);
        } else {
            keyboardConsumer.setFocusable(false);
        }
        keyboardConsumer.interceptKeys = !activate;
        keyboardConsumer.interceptNavigation = !activate;

        setupController(activate ? null : Settings.keyboardClass);
        // Focus returns to the button, so the next press reaches it.
        selectedButton.requestFocus();
    }

    public FloatingActionButton joystickButton;
    public FloatingActionButton arrowsButton;
    public FloatingActionButton resetButton;
    public boolean wasFocusableInTouchMode;
    public FloatingActionButton selectedButton;
    /**
     * Labels beside the tape and drive buttons, in the same slots as actionDrives.
     */
    public final TextView[] driveLabels = new TextView[3]; // tape, A: and B:

}
