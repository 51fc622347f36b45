/*
 * Periodic timer job that feeds joystick input into the emulated computer and also drives
 * auto-typing and shutdown. Each run counts a tick. On every second run it releases the joystick
 * keys and buttons pressed earlier. It then turns the axis values polled from the shared motion
 * listener into direction key presses, throttled by a repeat delay in analog mode. A speed counter
 * fires auto-typing when it reaches 200, and a pending stop request halts the computer, frees its
 * sound players and cancels the timer.
 */
package app.emulation;

import java.util.TimerTask;

import jemu.settings.Settings;

import cyrovio.azimuth.Emulator;

public final class EmulatorTimerTask extends TimerTask {

    public final Emulator emulator;
    /**
     * Run counter used as the clock for the listener's repeat-delay checks; within a run, the
     * value from before the increment is used.
     */
    public int ticks;

    public EmulatorTimerTask(Emulator emulator) {
        super();
        this.ticks = 0;
        this.emulator = emulator;
    }

    @Override
    public final void run() {
        int ticks = this.ticks;
        this.ticks = ticks + 1;

        // frameTick counts up to 2 and resets, so the release pass below runs on every other tick.
        if (++emulator.frameTick == 2) {
            emulator.frameTick = 0;

            if (emulator.triggerPressed) {
                // Releases the same key codes that are pressed for the trigger and secondary
                // buttons further down.
                emulator.computer.keyReleased(101);
                emulator.triggerPressed = false;
            }
            if (emulator.secondaryPressed) {
                emulator.computer.keyReleased(96);
                emulator.secondaryPressed = false;
            }

            for (int index = 0; index < emulator.keyStates.length; index++) {
                if (emulator.keyStates[index]) {
                    emulator.computer.keyReleased(emulator.joystickKeys[index]);
                    emulator.keyStates[index] = false;
                }
            }
        }

        // Direction values index keyStates/joystickKeys; negative values press nothing
        int horizontal;
        int vertical = -2;

        final JoystickMotionListener listener = emulator.inputHandler;

        synchronized (listener) {
            // Dead zone: with dpadAnalog the axis needs a magnitude of at least 3; otherwise it
            // needs at least 100 minus the sensitivity, e.g. sensitivity 40 needs 60.
            if (Math.abs(listener.axisX) >= 100 - (Settings.dpadAnalog ? 97 : Settings.dpadSensitivity)) {
                // While in repeat delay the direction is skipped for this tick (-2) and lastTickX
                // is left unchanged. Otherwise the tick is recorded and dirty is set, so
                // consumeAxis can report an accepted press.
                if(JoystickMotionListener.isRepeatDelay(ticks, Math.abs(listener.axisX), listener.lastTickX)) {
                    horizontal = -2;
                } else {
                    listener.lastTickX = ticks;
                    listener.dirty = true;

                    // Negative X maps to index 2 and positive X to index 3; below, negative Y maps
                    // to 1 and positive Y to 0.
                    if (listener.axisX < 0) horizontal = 2;
                    else horizontal = 3;
                }

            } else {
                // Idle ticks are recorded too, so in analog mode a fresh push is timed from the
                // last idle tick.
                listener.lastTickX = ticks;
                horizontal = -1;
            }
        }

        // Same handling for Y; when the repeat delay holds it back, vertical keeps its -2 default.
        synchronized (listener) {
            if (Math.abs(listener.axisY) >= 100 - (Settings.dpadAnalog ? 97 : Settings.dpadSensitivity)) {
                if (!JoystickMotionListener.isRepeatDelay(ticks, Math.abs(listener.axisY), listener.lastTickY)) {
                    listener.lastTickY = ticks;
                    listener.dirty = true;

                    if (listener.axisY < 0) vertical = 1;
                    else vertical = 0;
                }

            } else {
                listener.lastTickY = ticks;
                vertical = -1;
            }
        }

        // A key press is sent only when the key goes from released to pressed; keyStates records
        // it so the release pass can undo it.
        if (vertical == 0) {
            if (!emulator.keyStates[0]) {
                emulator.computer.keyPressed(emulator.joystickKeys[0]);
            }
            emulator.keyStates[0] = true;
        }
        if (vertical == 1) {
            if (!emulator.keyStates[1]) {
                emulator.computer.keyPressed(emulator.joystickKeys[1]);
            }
            emulator.keyStates[1] = true;
        }
        if (horizontal == 2) {
            if (!emulator.keyStates[2]) {
                emulator.computer.keyPressed(emulator.joystickKeys[2]);
            }
            emulator.keyStates[2] = true;
        }
        if (horizontal == 3) {
            if (!emulator.keyStates[3]) {
                emulator.computer.keyPressed(emulator.joystickKeys[3]);
            }
            emulator.keyStates[3] = true;
        }

        // Each button is pressed once and stays down until the next release pass clears the
        // emulator-side flag.
        if (!emulator.triggerPressed && listener.triggerPressed) {
            emulator.computer.keyPressed(101);
            emulator.triggerPressed = true;
        }

        if (!emulator.secondaryPressed && listener.secondaryPressed) {
            emulator.computer.keyPressed(96);
            emulator.secondaryPressed = true;
        }

        // Any nonzero speedMode counts up once per tick; at 200 it resets to 0 and triggers
        // auto-type, e.g. starting from 1 that happens 199 ticks later.
        int speed = emulator.speedMode;
        if (speed != 0)
            if ((emulator.speedMode = speed + 1) == 200) {
                emulator.speedMode = 0;
                emulator.computer.AutoType();
            }

        // A stop request is handled once: the flag is cleared, the computer stopped, the sound
        // players disposed, and the timer cancelled and set to null.
        if (emulator.stopState != 0) {
            emulator.stopState = 0;
            emulator.computer.stop();
            emulator.computer.disposeSoundPlayers();
            emulator.timer.cancel();
            emulator.timer = null;
        }
    }
}
