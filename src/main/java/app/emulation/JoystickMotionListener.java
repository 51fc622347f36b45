/*
 * Shares joystick state between input callbacks and the emulator timer. Hardware motion events and
 * consumeAxis callers both write the scaled axis values under this object's lock. The timer reads
 * those values, records the tick of each accepted or idle direction in lastTickX/lastTickY, and
 * sets dirty when it accepts one. In analog mode, isRepeatDelay decides how many timer ticks must
 * pass before a direction repeats, with fewer ticks for a larger deflection.
 */
package app.emulation;

import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.TelemetryLoggerManager;

import jemu.settings.Settings;

/**
 * Turns generic motion events from a joystick into axis positions that the emulator
 * timer polls.
 */
public final class JoystickMotionListener implements View.OnGenericMotionListener {

    public static final Logger LOG;
    static {
        LOG = TelemetryLoggerManager.getLogger();
    }

    // Axis positions, scaled by 100
    public volatile int axisX, axisY;
    public volatile boolean triggerPressed, secondaryPressed;

    /**
     * Timer tick at which the axis last produced a direction or sat idle; written by the timer
     * task and compared in isRepeatDelay.
     */
    public int lastTickX, lastTickY;
    /**
     * Set by the timer when it accepts a direction. consumeAxis reports it and clears it, while a
     * hardware motion event just clears it.
     */
    public volatile boolean dirty;

    public JoystickMotionListener() {
        super();
        this.axisX = 0;
        this.axisY = 0;
        this.triggerPressed = false;
        this.secondaryPressed = false;

        this.lastTickX = 0;
        this.lastTickY = 0;
        this.dirty = false;
    }

    /**
     * Always false outside analog mode. Example with sensitivity 50: deflection 51 gives rawValue
     * (51-3)/(97*0.5) ≈ 0.99, a delay of 0 ticks and no wait. Deflection 27 gives 24/48.5 ≈ 0.49,
     * so the delay is 5 ticks.
     */
    public static boolean isRepeatDelay(int ticks, int absAxisValue, int previousTick) {
        boolean result = false;

        if(Settings.dpadAnalog) {
            final float ticksPerSecond = 10;

            float sensitivityPercent = (1 - (Settings.dpadSensitivity / 100f));
            float range = 100 - 3;

            // Clamped to 0..1; a deflection of 3 or less gives 0 and so the longest delay, 10
            // ticks.
            float rawValue = Math.max(0, Math.min(1, (absAxisValue - 3) / (range * sensitivityPercent)));

            final float tickGenerationDelay = 1f - rawValue;

            int targetDelay = (int) (tickGenerationDelay * ticksPerSecond);

            // The direction is still delayed while fewer than targetDelay ticks have passed since
            // previousTick.
            result = ticks - previousTick < targetDelay;
        }

        return result;
    }

    /**
     * The angle is in degrees, e.g. angle 90 and magnitude 100 give axisX 0 and axisY 100.
     * Returns true at most once per press the timer accepted.
     */
    public final boolean consumeAxis(int angle, int magnitude) {
        synchronized (this) {
            final double rads = angle / 180f * Math.PI;
            // Polar to cartesian: angle 180 with magnitude 50 gives axisX -50 and axisY 0 once
            // truncated.
            int mx = (int) (magnitude * Math.cos(rads)), my = (int) (magnitude * Math.sin(rads));

            synchronized (this) {
                this.axisX = mx;
                this.axisY = my;

                // The position is stored either way; the flag only says whether the timer accepted
                // a direction since the last report.
                if(this.dirty) {
                    this.dirty = false;
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    public final boolean onGenericMotion(View source, MotionEvent evt) {
        if(LOG.isEnabled(Logger.Level.VERBOSE)) LOG.v(evt.toString());

        boolean handled = false;

        // Only move events from a joystick source are taken; others return false so the view can
        // handle them elsewhere.
        if (evt.getAction() == MotionEvent.ACTION_MOVE &&
                (evt.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
            int xAxis = (int) (evt.getAxisValue(MotionEvent.AXIS_X) * 100f);
            // Y is negated so that pushing up, which Android reports as negative, gives a positive
            // axisY.
            int yAxis = (int) -(evt.getAxisValue(MotionEvent.AXIS_Y) * 100f);

            synchronized (JoystickMotionListener.this) {
                axisX = xAxis;
                axisY = yAxis;

                if(dirty) dirty = false;
            }
            handled = true;
        }
        return handled;
    }
}
