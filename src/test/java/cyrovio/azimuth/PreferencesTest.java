/*
 * Checks the handheld preference screens and the settings each preference changes, driving a real
 * HandheldActivity under Robolectric. Most tests open a sub-screen with openScreen, change a
 * preference through its widget, and then read the static fields of Settings that
 * onSharedPreferenceChanged refreshes. Other tests call onSharedPreferenceChanged directly on the
 * default SharedPreferences to cover each branch and its default. Every test leaves an Emulator
 * behind, and tearDown destroys it so the next test builds a fresh one.
 */
package cyrovio.azimuth;

import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;

import androidx.navigation.Navigation;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;
import androidx.preference.TwoStatePreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.input.CpcKeyboardFragment;
import app.input.JoystickFragment;
import cyrovio.azimuth.ui.HandheldActivity;
import cyrovio.azimuth.ui.emu.EmulatorFragment;
import cyrovio.azimuth.ui.pref.EmulatedSystemPreferences;
import cyrovio.azimuth.ui.pref.UiPreferences;
import jemu.settings.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The preference screens and what each preference changes (Settings.onSharedPreferenceChanged). */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /**
     * Robolectric's application is the app's own App class, so the cast holds; the test reads its
     * strings and its default preferences through it.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();
    /**
     * This instance supplies the KEY_ names and receives change callbacks, while the values under
     * test are read from static fields of Settings.
     */
    private final Settings settings = App.getSettings();
    private HandheldActivity activity;

    @After
    public void tearDown() {
        // Tests compare Emulator.current() before and after a change, so a machine left over from
        // an earlier test would spoil that comparison.
        Emulator.destroy();
    }

    private static void idle() {
        // Runs the main looper 100 ms ahead, which is enough for posted navigation and fragment
        // transactions to finish before anything is asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private PreferenceFragmentCompat current() {
        // The cast holds only while a preference screen is on top, so call it only after
        // navigating to one.
        return (PreferenceFragmentCompat) App.getCurrentFragment(activity);
    }

    private int destination() {
        // Returns the navigation destination id; tests compare it with R.id.nav_home to confirm
        // that a restart returned to the emulator screen.
        return Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    /** Opens the handheld preferences and, from the root screen, the sub-screen behind key. */
    private PreferenceFragmentCompat openScreen(String key) {
        // The activity is rebuilt here and stored in the field, so current() and destination()
        // refer to this activity afterwards.
        activity = Robolectric.buildActivity(HandheldActivity.class).setup().get();
        idle();
        Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.nav_preferences);
        idle();
        // The click runs on the root preference screen and must be followed by idle() before
        // current() returns the sub-screen.
        current().findPreference(key).performClick();
        idle();
        return current();
    }

    @Test
    public void aLongPressOnTheHandheldScreenOpensTheSystemPreferences() {
        activity = Robolectric.buildActivity(HandheldActivity.class).setup().get();
        idle();
        ((EmulatorFragment) App.getCurrentFragment(activity)).display.performLongClick();
        idle();
        assertTrue(current() instanceof EmulatedSystemPreferences);
    }

    @Test
    public void theSystemScreenSetsMonitorAndTurboAndRestartsTheMachineOnAModelChange() {
        PreferenceFragmentCompat system = openScreen(settings.KEY_SYSTEM_PREFERENCES);
        assertTrue(system instanceof EmulatedSystemPreferences);

        ((ListPreference) system.findPreference(settings.KEY_MONITOR)).setValue("GREEN");
        // The list value "GREEN" is expected to set the static monitor mode to 2 right away, with
        // no looper idle in between.
        assertEquals(2, Settings.monitorMode);
        ((TwoStatePreference) system.findPreference(settings.KEY_Z80_TURBO)).setChecked(true);
        assertTrue(Emulator.current().computer.isZ80Turbo());

        // A model change replaces the Emulator instance and navigates home, which is checked after
        // the idle below.
        Emulator before = Emulator.current();
        ((ListPreference) system.findPreference(settings.KEY_SYSTEM)).setValue("cpc464");
        idle();
        assertNotSame(before, Emulator.current());
        assertEquals("cpc464", Emulator.current().computer.CPCname);
        assertEquals(R.id.nav_home, destination());
    }

    @Test
    public void theUiScreenMarksLockedKeyboardsAndItsOptionsChangeSettingsAndTheBezel() {
        PreferenceFragmentCompat ui = openScreen(settings.KEY_UI_PREFERENCES);
        assertTrue(ui instanceof UiPreferences);

        ListPreference keyboard = ui.findPreference(settings.KEY_KEYBOARD);
        // Entry 2 of the keyboard list is the locked "Small keyboard". It must read as the
        // label_locked text and carry exactly one TextAppearanceSpan for its styling.
        CharSequence locked = keyboard.getEntries()[2];
        assertEquals(app.getString(R.string.label_locked, "Small keyboard"), locked.toString());
        assertEquals(1, ((Spanned) locked).getSpans(0, locked.length(), TextAppearanceSpan.class).length);
        // While that keyboard is locked, the keyboard size option is expected to be disabled.
        assertFalse(ui.findPreference(settings.KEY_KEYBOARD_SIZE).isEnabled());

        keyboard.setValue(JoystickFragment.class.getName());
        assertSame(JoystickFragment.class, Settings.keyboardClass);
        ((TwoStatePreference) ui.findPreference(settings.KEY_DPAD_AT_RIGHT)).setChecked(true);
        assertTrue(Settings.dpadAtRight);
        ((SeekBarPreference) ui.findPreference(settings.KEY_DPAD_SENSITIVITY)).setValue(30);
        assertEquals(30, Settings.dpadSensitivity);

        ((TwoStatePreference) ui.findPreference(settings.KEY_MONITOR_BEZELS)).setChecked(false);
        // The bezel setting only shows once the emulator screen is rebuilt, so the test navigates
        // home and idles before looking up imgBezel.
        Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.action_to_nav_home);
        idle();
        View bezel = App.getCurrentFragment(activity).getView().findViewById(R.id.imgBezel);
        assertEquals(View.INVISIBLE, bezel.getVisibility());
    }

    /** Each branch reads its own key with the default the constructor uses. */
    @Test
    public void eachSwitchBranchRefreshesItsSettingWithTheStartDefault() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // keys, defaults and switchValue are parallel by index, so their order must match. For
        // example, index 2 is KEY_TAPE_TURBO, its default false, and the field floppyturbo.
        String[] keys = {settings.KEY_FLOPPY_SOUND, settings.KEY_DISABLE_RESYNC, settings.KEY_TAPE_TURBO,
                settings.KEY_CPC_KEYBOARD_LAYOUT, settings.KEY_CPC_KEYBOARD_IN_LANDSCAPE, settings.KEY_DPAD_AT_RIGHT,
                settings.KEY_DPAD_ANALOG, settings.KEY_DPAD_VIBRATION, settings.KEY_DIGIBLASTER};
        boolean[] defaults = {true, false, false, true, true, false, false, true, true};
        for (int i = 0; i < keys.length; i++) {
            // For each key, the test stores the opposite of the default and notifies, then removes
            // the key and notifies to get the default back. Finally a new Settings must yield the
            // same default, so the branch and the constructor agree.
            preferences.edit().putBoolean(keys[i], !defaults[i]).commit();
            settings.onSharedPreferenceChanged(preferences, keys[i]);
            assertEquals(keys[i], !defaults[i], switchValue(i));
            preferences.edit().remove(keys[i]).commit();
            settings.onSharedPreferenceChanged(preferences, keys[i]);
            assertEquals(keys[i], defaults[i], switchValue(i));
            new Settings(app);
            assertEquals(keys[i], defaults[i], switchValue(i));
        }

        preferences.edit().putInt(settings.KEY_DPAD_SENSITIVITY, 10).commit();
        settings.onSharedPreferenceChanged(preferences, settings.KEY_DPAD_SENSITIVITY);
        assertEquals(10, Settings.dpadSensitivity);
        preferences.edit().remove(settings.KEY_DPAD_SENSITIVITY).commit();
        settings.onSharedPreferenceChanged(preferences, settings.KEY_DPAD_SENSITIVITY);
        // With the key removed, the sensitivity branch is expected to fall back to 75.
        assertEquals(75, Settings.dpadSensitivity);
    }

    private static boolean switchValue(int i) {
        // The array is rebuilt on every call so it reads the current static values, not ones
        // copied earlier.
        return new boolean[] {Settings.floppySound, Settings.disableResync, Settings.floppyturbo, Settings.cpcKeyboard,
                Settings.cpcKeyboardInLandscape, Settings.dpadAtRight, Settings.dpadAnalog, Settings.dpadVibration,
                Settings.digiblaster}[i];
    }

    @Test
    public void aKeyboardThatIsNotThereFallsBackToTheBaseOne() {
        // The base class must be set first because an unknown stored class falls back to it.
        Settings.baseKeyboardClass = CpcKeyboardFragment.class.getName();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // The stored class name is not present in this build. The fallback is expected to pick the
        // base keyboard, clear physicalKeyboardOnly and delete the stored value.
        preferences.edit().putString(settings.KEY_KEYBOARD, "cyrovio.iab.free.ui.emu.SmallKeyboardFragment").commit();
        settings.onSharedPreferenceChanged(preferences, settings.KEY_KEYBOARD);
        assertSame(CpcKeyboardFragment.class, Settings.keyboardClass);
        assertFalse(Settings.physicalKeyboardOnly);
        assertNull(preferences.getString(settings.KEY_KEYBOARD, null));
    }

    @Test
    public void aLanguageChangeRestartsTheMachineAndReturnsHome() {
        openScreen(settings.KEY_SYSTEM_PREFERENCES);
        Emulator before = Emulator.current();
        ((ListPreference) current().findPreference(settings.KEY_LANGUAGE)).setValue("FR_FR");
        idle();
        assertNotSame(before, Emulator.current());
        assertEquals(R.id.nav_home, destination());
        // The stored language is remapped, onto a hidden value, never the stored text.
        assertFalse("FR_FR".equals(Settings.language));
    }
}
