/*
 * Drives every input path of the running app and checks the set of CPC key codes the machine
 * reports as pressed. The paths covered are host keys, soft-keyboard text, the touch CPC keyboard
 * with its pinch zoom and scroll, the TV D-pad keyboard, the touch joystick, gamepad keys, an
 * analog stick and the TV remote modes. Most tests launch the app through AppHost and reach the
 * home fragment, its controller and Emulator.current(). The rule tests instead take
 * Emulator.getOrCreate() and call handleKeyEvent, KeyEventFlushTask and EmulatorTimerTask
 * directly. Keys typed through the fragment's views are only released once the flush has run, so
 * those tests idle before checking that nothing is pressed.
 */
package cyrovio.azimuth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Arrays;
import java.util.Set;

import app.emulation.CpcKeyboard;
import app.emulation.EmulatorTimerTask;
import app.emulation.KeyEventFlushTask;
import app.input.CpcKeyboardFragment;
import app.input.JoystickFragment;
import app.input.TvCpcKeyboardFragment;
import cyrovio.azimuth.ui.emu.EmulatorFragment;
import cyrovio.azimuth.ui.emu.TvEmulatorFragment;
import cyrovio.azimuth.ui.emu.keyevent.AndroidImeKeyEvent;
import cyrovio.azimuth.ui.emu.keyevent.CpcKeyEvent;
import cyrovio.azimuth.util.TranslatedKeyEvent;
import jemu.settings.Settings;
import keys.HostKeyEvent;
import keys.KeyState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Keyboards and joysticks: every way of typing and steering reaches the machine. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardsAndJoysticksTest {

    @After
    public void tearDown() {
        // Destroys the emulator each test created, so its pressed keys and state are not left for
        // the next test.
        Emulator.destroy();
    }

    private static EmulatorFragment home(Activity activity) {
        // Lets the activity run for 300 ms before the fragment is looked up, so the home screen
        // and its controller are in place first.
        AppHost.run(activity, 300);
        return (EmulatorFragment) App.getCurrentFragment((FragmentActivity) activity);
    }

    private static EmulatorFragment handheld() {
        return home(AppHost.launch(new Intent(Intent.ACTION_MAIN)));
    }

    private static Set<Integer> pressed() {
        // Reads the CPC codes the machine currently holds down; tests compare this set with
        // keys(...), and keys() with no codes means every key is released.
        return Emulator.current().computer.getPressedKeys();
    }

    private static Set<Integer> keys(Integer... codes) {
        // Set.of rejects duplicate or null codes, and order doesn't matter when sets are compared.
        return Set.of(codes);
    }

    private static KeyEvent key(int action, int code, int meta, int source) {
        // Down time and event time are both now and the repeat count is 0; meta lets a test send
        // SHIFT-modified keys, and source lets it send gamepad keys.
        long now = SystemClock.uptimeMillis();
        return new KeyEvent(now, now, action, code, 0, meta, 0, 0, 0, source);
    }

    /** A touch with one or more pointers at x, y pairs. */
    private static MotionEvent touch(int action, float... xy) {
        // Two floats make one pointer, so touch(action, 100, 60, 200, 60) builds pointers 0 and 1;
        // an odd trailing value is dropped by the integer division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        long now = SystemClock.uptimeMillis();
        // The event comes from SOURCE_TOUCHSCREEN with finger tool types, so views handle it like
        // a real finger touch.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** Touches the middle of a key of the on-screen keyboard shown in view. */
    private static void touchKey(View view, CpcKeyboard keyboard, int key, int action) {
        float density = App.getInstance().density;
        // Converts the key's centre from keyboard bitmap coordinates to view pixels: the left edge
        // plus half the width, times density, divided by the keyboard's horizontal scale; y is the
        // key's top plus 20, converted the same way with scaleY.
        float x = (keyboard.keyX6128[key] + keyboard.keyWidths6128[key] / 2f) * density / keyboard.scaleX;
        float y = (keyboard.keyY6128[key] + 20) * density / keyboard.scaleY;
        view.dispatchTouchEvent(touch(action, x, y));
    }

    // ------------------------------------------------------------------ typing and steering

    @Test
    public void physicalKeysAreTranslatedAsSettingsSayAndReleasedByTheFlush() {
        EmulatorFragment home = handheld();
        View consumer = home.keyboardConsumer;
        // CPC layout (the default): the host's = key is the CPC's ^ key
        consumer.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_EQUALS, 0, 0));
        // The press shows at once as code 61.
        assertEquals(keys(61), pressed());
        consumer.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_EQUALS, 0, 0));
        assertEquals("the release waits for the flush", keys(61), pressed());
        // Idling 300 ms lets the flush run; only after it is 61 gone.
        AppHost.idle(300);
        assertEquals(keys(), pressed());
        // Host layout: = is typed as SHIFT and the CPC's - key
        Settings.cpcKeyboard = false;
        consumer.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_EQUALS, 0, 0));
        assertEquals(keys(16, 45), pressed());
        consumer.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_EQUALS, 0, 0));
        AppHost.idle(300);
        assertEquals(keys(), pressed());
        // Settings.cpcKeyboard is a static field, so the test puts the CPC layout back before it
        // ends.
        Settings.cpcKeyboard = true;
    }

    @Test
    public void softKeyboardTextReachesTheMachine() {
        EmulatorFragment home = handheld();
        InputConnection connection = home.keyboardConsumer.onCreateInputConnection(new EditorInfo());
        // Committed text carries no key code, so each character is translated into CPC keys.
        connection.commitText("£", 1);
        assertEquals("£ is SHIFT and the ^ key", keys(16, 61), pressed());
        // The idle between the two commits lets the flush release £'s keys; without it 61 would
        // still be held and the set for * would not match.
        AppHost.idle(300);
        connection.commitText("*", 1);
        assertEquals("* is SHIFT and the : key", keys(16, 59), pressed());
        AppHost.idle(300);
        assertEquals(keys(), pressed());
    }

    /**
     * NATIVE graphics mode gives the drawn keyboard bitmap real pixels, which the colour check at
     * the pressed key reads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void touchKeyboardPressesShowsScalesAndScrolls() {
        EmulatorFragment home = handheld();
        CpcKeyboardFragment fragment = (CpcKeyboardFragment) home.controller;
        CpcKeyboard keyboard = Emulator.current().keyboard;
        // Key 19 is Q, CPC code 81; the touch is sent to the scroll view, as a finger would reach
        // the keyboard.
        touchKey(fragment.scrollView, keyboard, 19, MotionEvent.ACTION_DOWN);
        assertEquals("Q", keys(81), pressed());
        // A pixel 3,3 in from the key's top-left corner has to show this colour while the key is
        // held.
        assertEquals(0xFFFF9A3C, keyboard.bitmap.getPixel(keyboard.keyX6128[19] + 3, keyboard.keyY6128[19] + 3));
        touchKey(fragment.scrollView, keyboard, 19, MotionEvent.ACTION_UP);
        assertEquals(keys(), pressed());

        // pinch with two fingers: the keyboard doubles its width, its height follows
        int width = fragment.keyboardView.getWidth();
        fragment.scrollView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 60));
        // The second finger lands 100 px to the right; pointer index 1 is shifted into the action
        // so it reads as the second pointer going down.
        fragment.scrollView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 60, 200, 60));
        assertEquals("the pinch takes the touched key back", keys(), pressed());
        // The finger spacing grows from 100 to 200 and then 400 px; the test only requires the
        // width to grow past 1.9 times.
        fragment.scrollView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 60, 250, 60));
        fragment.scrollView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -50, 60, 350, 60));
        fragment.scrollView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, -50, 60, 350, 60));
        AppHost.idle(100);
        int zoomed = fragment.keyboardView.getWidth();
        assertTrue(zoomed > 1.9 * width);
        // Height follows width at a fixed ratio: a zoomed width of 2000 px must give a height of
        // about 605 px, within 1 px.
        assertEquals(zoomed * 0.30273438f, fragment.keyboardView.getHeight(), 1f);

        // The fling marks the keyboard sticky, and it is no longer sticky 300 ms later.
        fragment.scrollView.fling(2000);
        assertTrue("keys stick while the keyboard scrolls", keyboard.sticky);
        AppHost.idle(300);
        assertFalse(keyboard.sticky);
        // in portrait the keyboard comes back fitting the screen
        home.fab.performClick();
        home.fab.performClick();
        AppHost.idle(100);
        assertEquals(width, ((CpcKeyboardFragment) home.controller).keyboardView.getLayoutParams().width);
    }

    @Test
    @Config(qualifiers = "land")
    public void theKeyboardKeepsItsZoomInLandscape() {
        EmulatorFragment home = handheld();
        // landscape starts with the joystick
        home.fab.performClick();
        AppHost.idle(100);
        CpcKeyboardFragment fragment = (CpcKeyboardFragment) home.controller;
        int width = fragment.keyboardView.getWidth();
        fragment.scrollView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 60));
        fragment.scrollView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 60, 200, 60));
        // The spacing grows from 100 to 250 px, which is enough to widen the keyboard.
        fragment.scrollView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 60, 250, 60));
        fragment.scrollView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 25, 60, 275, 60));
        fragment.scrollView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 25, 60, 275, 60));
        AppHost.idle(100);
        int zoomed = fragment.keyboardView.getWidth();
        assertTrue(zoomed > width);
        // After the same round trip through the joystick as in portrait, the layout width here
        // must equal the zoomed width.
        home.fab.performClick();
        home.fab.performClick();
        AppHost.idle(100);
        assertEquals("the width is kept when the keyboard comes back", zoomed,
                ((CpcKeyboardFragment) home.controller).keyboardView.getLayoutParams().width);
    }

    @Test
    @Config(qualifiers = "television")
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void tvKeyboardMovesItsFocusWithTheDpadAndCentrePressesTheKey() {
        // Called before the launch so the app starts as on a television.
        AppHost.asTelevision();
        EmulatorFragment home = home(AppHost.launch(new Intent(Intent.ACTION_MAIN)));
        TvCpcKeyboardFragment fragment = (TvCpcKeyboardFragment) home.controller;
        CpcKeyboard keyboard = Emulator.current().keyboard;
        // The scroll view needs focus to get the D-pad keys; one RIGHT from ESC moves focusKey to
        // 1.
        fragment.scrollView.requestFocus();
        fragment.scrollView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("ESC -> 1", 1, keyboard.focusKey);
        // DOWN then RIGHT moves the focus from key 1 to 19, Q.
        fragment.scrollView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        fragment.scrollView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("Q", 19, keyboard.focusKey);
        // Centre down presses the focused key's code 81, and centre up releases it at once,
        // without waiting for a flush.
        fragment.scrollView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(keys(81), pressed());
        fragment.scrollView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(keys(), pressed());
        // every key can be reached: from the top row, each row swept right and left, then down
        fragment.scrollView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        Set<Integer> reached = new java.util.HashSet<>();
        // Five rows are each swept 20 steps right and then 20 left, with every focused index
        // recorded; the count of distinct indexes must equal CpcKeyboard.keyCodes.length.
        for (int row = 0; row < 5; row++) {
            for (int code : new int[]{KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT}) {
                for (int i = 0; i < 20; i++) {
                    fragment.scrollView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                    reached.add(keyboard.focusKey);
                }
            }
            fragment.scrollView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        }
        assertEquals(CpcKeyboard.keyCodes.length, reached.size());
    }

    @Test
    public void touchJoystickGamepadAndAnalogStickPressTheJoystickKeys() {
        EmulatorFragment home = handheld();
        // The fab swaps the CPC keyboard for the touch joystick.
        home.fab.performClick();
        AppHost.idle(100);
        JoystickFragment joystick = (JoystickFragment) home.controller;
        int size = joystick.joystick.getWidth();
        // A touch at the top centre, x = size / 2 and y = 0, points straight up.
        joystick.joystick.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, size / 2f, 0));
        AppHost.idle(100);
        assertEquals("up is numpad 8", keys(104), pressed());
        joystick.joystick.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, size / 2f, 0));
        joystick.button1.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
        AppHost.idle(100);
        assertEquals("fire 1", keys(101), pressed());
        Vibrator vibrator = (Vibrator) home.requireContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Pressing fire vibrates the device for 50 ms.
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        joystick.button1.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 1));

        View consumer = home.keyboardConsumer;
        // Keys from SOURCE_GAMEPAD go to the joystick: D-pad right gives 102 and button B gives
        // 96.
        consumer.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, 0, InputDevice.SOURCE_GAMEPAD));
        consumer.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B, 0, InputDevice.SOURCE_GAMEPAD));
        AppHost.idle(100);
        assertEquals("right and fire 2", keys(102, 96), pressed());
        consumer.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT, 0, InputDevice.SOURCE_GAMEPAD));
        consumer.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B, 0, InputDevice.SOURCE_GAMEPAD));

        // The analog stick arrives as a generic motion event from SOURCE_JOYSTICK; the batched
        // sample sets AXIS_X to -1, fully left, and the consumer must report the event as handled.
        MotionEvent stick = touch(MotionEvent.ACTION_MOVE, 0, 0);
        stick.setSource(InputDevice.SOURCE_JOYSTICK);
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, -1f);
        stick.addBatch(stick.getEventTime(), new MotionEvent.PointerCoords[]{coords}, 0);
        assertTrue(consumer.dispatchGenericMotionEvent(stick));
        AppHost.idle(100);
        assertEquals("left is numpad 4", keys(100), pressed());
    }

    @Test
    public void controllersSwitchAndTheScreenBringsUpTheSoftKeyboard() {
        EmulatorFragment home = handheld();
        // The CPC keyboard is the default controller, and each fab click swaps it with the
        // joystick.
        assertTrue(home.controller instanceof CpcKeyboardFragment);
        home.fab.performClick();
        assertTrue(home.controller instanceof JoystickFragment);
        home.fab.performClick();
        assertTrue(home.controller instanceof CpcKeyboardFragment);

        // with the Android keyboard chosen there is no controller and a tap brings the keyboard up
        Settings.keyboardClass = null;
        // With no keyboard class set, the controller is null after the two clicks.
        home.fab.performClick();
        home.fab.performClick();
        assertNull(home.controller);
        InputMethodManager manager = (InputMethodManager) home.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft input is hidden first, so the check that a tap on the display shows it starts
        // from a hidden keyboard.
        home.keyboardConsumer.hideKeyboard();
        assertFalse(shadowOf(manager).isSoftInputVisible());
        home.display.performClick();
        assertTrue(shadowOf(manager).isSoftInputVisible());
    }

    /**
     * The qualifiers give a 960 by 540 dp landscape television screen.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void tvJoystickAndArrowModesTakeTheRemoteKeys() {
        AppHost.asTelevision();
        Activity activity = AppHost.launch(new Intent(Intent.ACTION_MAIN));
        TvEmulatorFragment home = (TvEmulatorFragment) home(activity);
        // Centre on the focused joystick button enters joystick mode, which leaves no on-screen
        // controller.
        home.joystickButton.requestFocus();
        AppHost.remote(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(home.isJoystickMode());
        assertNull(home.controller);
        // the mode button keeps the focus; the remote's keys reach the machine all the same
        AppHost.remote(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
        AppHost.remote(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        AppHost.idle(100);
        assertEquals("up and fire", keys(104, 101), pressed());
        AppHost.remote(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP);
        AppHost.remote(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        // BACK only leaves the mode: the activity keeps running and the TV keyboard controller
        // comes back.
        AppHost.remote(activity, KeyEvent.KEYCODE_BACK);
        assertFalse("BACK leaves the game mode", home.isJoystickMode());
        assertFalse(activity.isFinishing());
        assertTrue(home.controller instanceof TvCpcKeyboardFragment);
        AppHost.remote(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue("without a mode the D-pad moves the focus", home.arrowsButton.isFocused());

        // Centre on the arrows button enters arrow mode; there centre types SPACE, 32, which is
        // still held when left is pressed, so 37 is checked with contains.
        AppHost.remote(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        AppHost.remote(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("centre is SPACE", keys(32), pressed());
        AppHost.remote(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue("the cursor key", pressed().contains(37));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void shiftIsPressedOrReleasedAsTheTranslatedKeyNeedsIt() {
        // The emulator is used without an activity, and handleKeyEvent changes the pressed keys at
        // once: each up event empties the set without any flush.
        Emulator emulator = Emulator.getOrCreate();
        // * needs SHIFT: pressed before the key, released with it
        emulator.handleKeyEvent(new AndroidImeKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_STAR), false));
        assertEquals(keys(16, 59), pressed());
        emulator.handleKeyEvent(new AndroidImeKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_STAR), false));
        assertEquals(keys(), pressed());
        // SHIFT+2 is @ on the host, an unshifted key on the CPC: SHIFT goes up around it
        emulator.handleKeyEvent(new HostKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.META_SHIFT_ON, 0), true));
        emulator.handleKeyEvent(new HostKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2, KeyEvent.META_SHIFT_ON, 0), true));
        // The held host SHIFT would be 16, but SHIFT+2 is the CPC's unshifted key 91, so only 91
        // shows; once 2 goes up, 16 is pressed again.
        assertEquals(keys(91), pressed());
        emulator.handleKeyEvent(new HostKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_2, KeyEvent.META_SHIFT_ON, 0), true));
        assertEquals(keys(16), pressed());
        // pressKey forgets the host's modifiers; a repeated key shows on the drawn keyboard
        KeyState.press(16);
        // The last constructor argument is a repeat count of 1; after pressKey SHIFT is no longer
        // marked pressed, and key 19 is down on the drawn keyboard.
        emulator.pressKey(new HostKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q, 1), true));
        assertFalse(KeyState.SHIFT.pressed);
        assertTrue(emulator.keyboard.keyDown[19]);
        // a stopped machine takes no keys
        emulator.computer.reset();
        emulator.computer.stop();
        emulator.handleKeyEvent(new HostKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A), true));
        assertEquals(keys(), pressed());
    }

    @Test
    public void flushReleasesStaleKeysAndClearsTheKeyboardWhenIdle() {
        Emulator emulator = Emulator.getOrCreate();
        TranslatedKeyEvent stale = new HostKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A), true);
        TranslatedKeyEvent fresh = new HostKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B), true);
        emulator.handleKeyEvent(stale);
        emulator.handleKeyEvent(fresh);
        // Both keys are pressed and SHIFT is added directly; heldKeys then dates A 81 ms back and
        // B now, and keyDown[36] marks a key on the drawn keyboard.
        emulator.computer.keyPressed(16);
        emulator.heldKeys.put(stale, System.currentTimeMillis() - 81);
        emulator.heldKeys.put(fresh, System.currentTimeMillis());
        emulator.keyboard.keyDown[36] = true;
        // One flush releases A and SHIFT, drops A from heldKeys and keeps B; the drawn key stays
        // because the last key event is recent.
        new KeyEventFlushTask(emulator).run();
        assertEquals("A and SHIFT released, B kept", keys(66), pressed());
        assertEquals(Set.of(fresh), emulator.heldKeys.keySet());
        assertTrue("not idle yet", emulator.keyboard.keyDown[36]);

        // lastEventTime is zeroed so the next assertion shows that building a CpcKeyEvent is
        // enough to set it.
        HostKeyEvent.lastEventTime = 0;
        new CpcKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A), true);
        assertTrue("a key of the CPC layout counts too", HostKeyEvent.lastEventTime > 0);
        // Dated 3001 ms back, the last event makes the flush treat the keyboard as idle: it clears
        // the drawn key and resets lastEventTime to 0.
        HostKeyEvent.lastEventTime = System.currentTimeMillis() - 3001;
        new KeyEventFlushTask(emulator).run();
        assertFalse(emulator.keyboard.keyDown[36]);
        assertEquals(0, HostKeyEvent.lastEventTime);
    }

    @Test
    public void joystickHasADeadZoneAndEightDirections() {
        Emulator emulator = Emulator.getOrCreate();
        EmulatorTimerTask task = new EmulatorTimerTask(emulator);
        // The angle turns counter-clockwise in 45-degree steps: 0 gives 102, 90 gives 104, 180
        // gives 100 and 270 gives 98, and each diagonal presses both neighbours, e.g. 45 gives 104
        // and 102.
        int[][] expected = {{102}, {104, 102}, {104}, {104, 100}, {100}, {98, 100}, {98}, {98, 102}};
        for (int direction = 0; direction < 8; direction++) {
            steer(emulator, task, direction * 45, 100);
            int[] codes = expected[direction];
            assertEquals("angle " + direction * 45, Arrays.stream(codes).boxed().collect(java.util.stream.Collectors.toSet()), pressed());
        }
        Settings.dpadSensitivity = 75;
        Settings.dpadAnalog = false;
        // With sensitivity 75 in digital mode the dead zone is 100 - 75 = 25: strength 24 presses
        // nothing and 25 presses 102; in analog mode the zone shrinks to 3, so 24 presses and 2
        // does not.
        steer(emulator, task, 0, 24);
        assertEquals("inside the dead zone of 100 - 75", keys(), pressed());
        steer(emulator, task, 0, 25);
        assertEquals(keys(102), pressed());
        Settings.dpadAnalog = true;
        steer(emulator, task, 0, 24);
        assertEquals("analog: the dead zone is 3 of 100", keys(102), pressed());
        steer(emulator, task, 0, 2);
        assertEquals(keys(), pressed());
        // Settings.dpadAnalog is static and is put back to digital before the test ends.
        Settings.dpadAnalog = false;
    }

    private static void steer(Emulator emulator, EmulatorTimerTask task, int angle, int strength) {
        // Each call starts clean: the reset and the cleared keyStates leave nothing from the
        // previous angle. consumeAxis then takes the angle in degrees and a strength out of 100,
        // and the timer task runs twice before the keys are read.
        emulator.computer.reset();
        Arrays.fill(emulator.keyStates, false);
        emulator.inputHandler.consumeAxis(angle, strength);
        task.run();
        task.run();
    }

    @Test
    public void aMissingKeyboardFallsBackToTheBaseKeyboard() {
        Settings settings = App.getSettings();
        // baseKeyboardClass names the fallback keyboard.
        Settings.baseKeyboardClass = CpcKeyboardFragment.class.getCanonicalName();
        settings.set(settings.KEY_KEYBOARD, JoystickFragment.class.getCanonicalName());
        // A loadable class name stored under KEY_KEYBOARD is used as it is.
        settings.updateKeyboard();
        assertEquals(JoystickFragment.class, Settings.keyboardClass);
        // the free module's keyboard is not in the base build
        settings.set(settings.KEY_KEYBOARD, "cyrovio.iab.free.ui.emu.SmallKeyboardFragment");
        // A class name that can't be loaded falls back to the base keyboard and clears the stored
        // choice, so the get returns the default the caller passes.
        settings.updateKeyboard();
        assertEquals(CpcKeyboardFragment.class, Settings.keyboardClass);
        assertEquals("the choice is forgotten", "default", settings.get(settings.KEY_KEYBOARD, "default"));
    }
}
