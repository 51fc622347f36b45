/*
 * Shows an on-screen stick and two fire buttons and passes their input to the emulator's input
 * handler. Stick moves go to consumeAxis, and a short vibration follows when it returns true and
 * vibration is enabled. Button presses set the trigger or secondary flag under the handler's lock
 * and vibrate for longer on press. Listeners are attached in onResume and removed in onPause;
 * onPause also neutralises the axis and sends an up event to both buttons. In landscape the stick
 * is scaled by a size setting.
 */
package app.input;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.TelemetryLoggerManager;

import io.github.controlwear.virtual.joystick.android.JoystickView;

import jemu.settings.Settings;

import cyrovio.azimuth.App;
import cyrovio.azimuth.Emulator;
import cyrovio.azimuth.R;

import app.emulation.JoystickMotionListener;

/**
 * Fragment that handles touch events to emulate joysticks.
 * <p>
 * Provides vibration feedback when {@link Settings#dpadVibration} is set.
 */
public class JoystickFragment extends Fragment implements View.OnTouchListener, JoystickView.OnMoveListener {
    public static final Logger logger = TelemetryLoggerManager.getLogger();
    /**
     * Shared up event used on pause to release both buttons through onTouch.
     */
    public static final MotionEvent upEvent = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP, 0, 0, 0);
    public Vibrator vibrator;
    public JoystickView joystick;
    public View button1;
    public View button2;
    /**
     * Taken from the emulator when the view is created and used by onMove, while onTouch looks up
     * the current emulator on each event.
     */
    public JoystickMotionListener gamepad;

    /** @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle) */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (logger.isEnabled(Logger.Level.DEBUG)) {
            logger.d("Creating joystick fragment; %s, sensitivity=%d", Settings.dpadAnalog ? "analog" : "digital", Settings.dpadSensitivity);
        }
        vibrator = (Vibrator) requireContext().getSystemService(Context.VIBRATOR_SERVICE);
        // The layout that places the stick on the right is used when dpadAtRight is set.
        View view = inflater.inflate(Settings.dpadAtRight ? R.layout.fragment_joystick_rtl : R.layout.fragment_joystick, container, false);
        joystick = view.findViewById(R.id.viewStick);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Settings settings = App.getSettings();
            // The setting maps to a factor of (value + 50) / 100, so 0 gives 0.5, the default 50
            // gives 1.0 and 100 gives 1.5.
            float factor = (settings.get(settings.KEY_DPAD_SIZE, 50) + 50) / 100.0f;
            ViewGroup.LayoutParams stickParams = joystick.getLayoutParams();
            // The compound assignment casts the product back to int, dropping the fraction.
            stickParams.width  *= factor;
            stickParams.height *= factor;
            View layout = view.findViewById(R.id.layoutStick);
            ViewGroup.LayoutParams containerParams = layout.getLayoutParams();
            // The container grows by the same factor so the enlarged stick still fits inside it.
            containerParams.width  *= factor;
            containerParams.height *= factor;
        }
        button1 = view.findViewById(R.id.viewButton1);
        button2 = view.findViewById(R.id.viewButton2);
        gamepad = Emulator.getOrCreate().inputHandler;
        return view;
    }

    /** @see Fragment#onPause() */
    @Override
    public void onPause() {
        logger.d("Pausing joystick fragment");
        joystick.setOnMoveListener(null);
        button1.setOnTouchListener(null);
        button2.setOnTouchListener(null);
        // Reset all input state when leaving emulator screen.
        Emulator emulator = Emulator.current();
        if (emulator != null) {
            // Angle 0 with strength 0 is passed as the resting stick position.
            emulator.inputHandler.consumeAxis(0, 0);
        }
        // Going through onTouch with an up event fades both buttons and clears their flags, the
        // same path as a real release.
        onTouch(button1, upEvent);
        onTouch(button2, upEvent);
        super.onPause();
    }

    /** @see Fragment#onResume() */
    @Override
    public void onResume() {
        logger.d("Resuming joystick fragment");
        super.onResume();
        joystick.setOnMoveListener(this);
        button1.setOnTouchListener(this);
        button2.setOnTouchListener(this);
    }

    /** @see JoystickView.OnMoveListener#onMove(int, int) */
    @Override
    public void onMove(int angle, int strength) {
        // Short vibration when the input handler reports a change.
        if (gamepad.consumeAxis(angle, strength) && Settings.dpadVibration && vibrator != null) {
            // 20 ms one-shot on API 26 and later; older versions use the deprecated vibrate(long)
            // below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                 //noinspection deprecation
                 vibrator.vibrate(20);
            }
        }
    }

    /** @see View.OnTouchListener#onTouch(View, MotionEvent) */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int id = v.getId();
        // Only ACTION_DOWN counts as pressed; every other action, move included, sets the button
        // to released.
        final boolean touched = event.getActionMasked() == MotionEvent.ACTION_DOWN;
        if (touched) {
            if (Settings.dpadVibration && vibrator != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    //noinspection deprecation
                    vibrator.vibrate(50);
                }
            }
        }

        if (id == R.id.viewButton1) {
            // Alpha is about 0.78 while pressed and fully transparent otherwise.
            v.setAlpha(touched ? 0.7764706F : 0.0F);
            Emulator emulator = Emulator.current();
            if (emulator != null) {
                JoystickMotionListener handler = emulator.inputHandler;
                // The flag is written while holding the handler's monitor.
                synchronized (handler) {
                    handler.triggerPressed = touched;
                }
            }
            // Events on either button are consumed even when no emulator exists.
            return true;
        }
        if (id == R.id.viewButton2) {
            v.setAlpha(touched ? 0.7764706F : 0.0F);
            Emulator emulator = Emulator.current();
            if (emulator != null) {
                JoystickMotionListener handler = emulator.inputHandler;
                synchronized (handler) {
                    handler.secondaryPressed = touched;
                }
            }
            return true;
        }
        // Events on any other view are left unconsumed.
        return false;
    }
}
