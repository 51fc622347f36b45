/*
 * Keeps the app's settings in the default SharedPreferences. The constructor resolves key names
 * from string resources and loads a set of values into public static fields, which other code
 * reads without an instance. Once this object is registered as a change listener,
 * onSharedPreferenceChanged refreshes the matching static field or pushes the change into the
 * Emulator. For system-level keys it restarts the emulator and navigates home through
 * gotoFragment. onPreferenceClick uses the same navigation helper to open two preference screens.
 * The typed get and set overloads pass straight through to SharedPreferences, and every write is
 * committed asynchronously with apply.
 */
package jemu.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.TelemetryLoggerManager;

import decoding.StringDecoder;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import app.emulation.SubscriptionManager;

import jemu.ui.Switches;

import cyrovio.azimuth.App;
import cyrovio.azimuth.R;
import cyrovio.azimuth.Emulator;

public class Settings implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

  private static final boolean DEBUG_CLEAR_PREFERENCES = false;

  /**
   * These are decoded once when the class loads, like the other static constants; they need no
   * Context, unlike the KEY_ instance fields.
   */
  private static final String  KEYBOARD_SYSTEM         = StringDecoder.decode( -172085941441231l );
  private static final String  KEYBOARD_PHYSICAL_ONLY  = StringDecoder.decode( -172098826343119l );

  /**
   * toString prints the stored dpad size as it was read, without adding this offset.
   */
  public static final int DPAD_SIZE_OFFSET = 50;

  /**
   * These are instance fields because each one is a string resource resolved in the constructor.
   * They are final and are assigned before any get call that uses them.
   */
  public final String KEY_SYSTEM_PREFERENCES;
  public final String KEY_UI_PREFERENCES;
  public final String KEY_FOSS_PREFERENCES;
  public final String KEY_SYSTEM;
  public final String KEY_LANGUAGE;
  public final String KEY_MEMORY;
  public final String KEY_CRTC;
  public final String KEY_MONITOR;
  public final String KEY_DIGIBLASTER;
  public final String KEY_PLAYCITY;
  public final String KEY_FLOPPY_SOUND;
  public final String KEY_Z80_TURBO ;
  public final String KEY_DISABLE_RESYNC ;
  public final String KEY_TAPE_TURBO     ;
  public final String KEY_KEYBOARD;
  public final String KEY_CPC_KEYBOARD_LAYOUT;
  public final String KEY_CPC_KEYBOARD_IN_LANDSCAPE;
  public final String KEY_DPAD_AT_RIGHT;
  public final String KEY_DPAD_SIZE;
  public final String KEY_DPAD_ANALOG;
  public final String KEY_DPAD_VIBRATION;
  public final String KEY_DPAD_SENSITIVITY;
  public final String KEY_MONITOR_BEZELS;
  public final String KEY_SPLASH_SCREEN;
  public final String KEY_KEYBOARD_SIZE;

  /**
   * These are static keys decoded at class initialisation, so code without a Settings instance or
   * Context can use them.
   */
  public static final String KEY_IMAGE_A         = StringDecoder.decode( -172137481048783l );
  public static final String KEY_IMAGE_B         = StringDecoder.decode( -172171840787151l );
  public static final String KEY_IMAGE_TAPE      = StringDecoder.decode( -172206200525519l );
  public static final String KEY_DISPLAYNAME_A   = StringDecoder.decode( -172511143203535l );
  public static final String KEY_DISPLAYNAME_B   = StringDecoder.decode( -172588452614863l );
  public static final String KEY_DISPLAYNAME_TAPE= StringDecoder.decode( -172356524380879l );
  public static final String KEY_DEFAULT_CHANNEL = StringDecoder.decode( -172446718694095l );
  public static final String KEY_RECOMMENDATION_GAMES= StringDecoder.decode( -172790316077775l );

  public static final String KEY_REALISTIC_KEYBOARD_WIDTH = StringDecoder.decode( -172880510390991l );
  public static final String KEY_OPTIMIZED_KEYBOARD_HEIGHT= StringDecoder.decode( -172670056993487l );
  public static final String KEY_EXTERNAL_FILE_FAILURE_DIALOG_TIMESTAMP = StringDecoder.decode( -172738776470223l );


  /**
   * This static state is shared app-wide and written by the constructor, updateLanguage,
   * updateKeyboard and onSharedPreferenceChanged. Constructing another Settings overwrites these
   * fields with freshly read values.
   */
  public static String language;
  public static boolean digiblaster             ;
  public static boolean floppySound             ;
  public static boolean disableResync           ;
  public static boolean floppyturbo             ;
  /**
   * This stays null when the physical-only or system keyboard is chosen, and also when both the
   * handler lookup and the fallback lookup in updateKeyboard return null.
   */
  public static Class<? extends Fragment> keyboardClass;
  public static boolean physicalKeyboardOnly    ;
  public static boolean cpcKeyboard             ;
  public static boolean cpcKeyboardInLandscape  ;
  public static boolean dpadAtRight             ;
  public static boolean dpadAnalog              ;
  public static boolean dpadVibration           ;
  public static int     dpadSensitivity         ;
  /**
   * This class never assigns it. It serves as the default keyboard name in selectedKeyboard and as
   * the fallback lookup name in updateKeyboard.
   */
  public static String  baseKeyboardClass       ;
  /**
   * Held as a LinkedHashSet so iteration follows insertion order; the constructor fills it through
   * the single-argument get.
   */
  public static LinkedHashSet<String> recommendationGames;

  public static final String  PRINTER   = StringDecoder.decode( -173163978232527l );
  public static final String  SCANLINES = StringDecoder.decode( -172923460063951l );
  public static final String  FILTER_DOSBOX = StringDecoder.decode( -172983589606095l );
  public static final String  SCANEFFECT= StringDecoder.decode( -173026539279055l );
  public static final String  BILINEAR  = StringDecoder.decode( -173365841695439l );

  public static final String  CARTRIDGE = StringDecoder.decode( -173404496401103l );

  /**
   * Starts at -1 and is only read here by toString; nothing in this class changes it.
   */
  public static int    monitorMode = -1;
  /**
   * Loaded by the constructor and null when nothing is stored; the drive A and drive B values are
   * also copied into Switches.
   */
  public static String autostartDisk = null;
  public static String discb = null;
  public static String tape = null;

  public static final Logger logger  = TelemetryLoggerManager.getLogger();

  /**
   * Holds the default shared preferences for the Context given to the constructor; every get and
   * set overload reads or writes through it.
   */
  private final SharedPreferences preferences;

  /**
   * Order matters here: the key fields are assigned first because the get calls below use them,
   * and updateLanguage runs last because it reads KEY_LANGUAGE. updateKeyboard is not called here,
   * so keyboardClass and physicalKeyboardOnly keep their previous values until the keyboard key
   * changes.
   */
  public Settings(Context context) {

    preferences = PreferenceManager.getDefaultSharedPreferences( context );

    KEY_SYSTEM_PREFERENCES              = context.getString( R.string.key_system_preferences              );
    KEY_UI_PREFERENCES                  = context.getString( R.string.key_ui_preferences                  );
    KEY_FOSS_PREFERENCES                = context.getString( R.string.key_about_foss   );
    KEY_SYSTEM                          = context.getString( R.string.key_system                          );
    KEY_LANGUAGE                        = context.getString( R.string.key_locale    );
    KEY_MEMORY                          = context.getString( R.string.key_memory                          );
    KEY_CRTC                            = context.getString( R.string.key_crtc                            );
    KEY_MONITOR                         = context.getString( R.string.key_monitor                         );
    KEY_DIGIBLASTER                     = context.getString( R.string.key_digiblaster                     );
    KEY_PLAYCITY                        = context.getString( R.string.key_playcity                        );
    KEY_FLOPPY_SOUND                    = context.getString( R.string.key_floppy_sounds                      );
    KEY_Z80_TURBO                       = context.getString( R.string.key_z80_turbo                       );
    KEY_DISABLE_RESYNC                  = context.getString( R.string.key_disable_resync                  );
    KEY_TAPE_TURBO                      = context.getString( R.string.key_tape_turbo                      );
    KEY_KEYBOARD                        = context.getString( R.string.key_keyboard                        );
    KEY_CPC_KEYBOARD_LAYOUT             = context.getString( R.string.key_cpc_keyboard_layout             );
    KEY_CPC_KEYBOARD_IN_LANDSCAPE       = context.getString( R.string.key_cpc_keyboard_in_landscape       );
    KEY_DPAD_AT_RIGHT                   = context.getString( R.string.key_dpad_at_right                   );
    KEY_DPAD_SIZE                       = context.getString( R.string.key_dpad_size                       );
    KEY_DPAD_ANALOG                     = context.getString( R.string.key_dpad_analog                       );
    KEY_DPAD_VIBRATION                  = context.getString( R.string.key_dpad_vibration                  );
    KEY_DPAD_SENSITIVITY                = context.getString( R.string.key_dpad_sensitivity                  );
    KEY_MONITOR_BEZELS                  = context.getString( R.string.key_monitor_bezels                  );
    KEY_SPLASH_SCREEN                   = context.getString( R.string.key_splash_screen                   );
    KEY_KEYBOARD_SIZE                  = context.getString( R.string.key_keyboard_size                   );

    // These defaults match the ones in onSharedPreferenceChanged; for example floppySound defaults
    // to true and dpadSensitivity to 75 in both places. Keep them in step when changing either.
    digiblaster                         = get( KEY_DIGIBLASTER,           true  );
    floppySound                         = get( KEY_FLOPPY_SOUND  ,           true  );
    disableResync                       = get( KEY_DISABLE_RESYNC,        false );
    floppyturbo                         = get( KEY_TAPE_TURBO,            false );
    cpcKeyboard                         = get( KEY_CPC_KEYBOARD_LAYOUT,   true  );
    dpadAtRight                         = get( KEY_DPAD_AT_RIGHT,         false );
    dpadAnalog                          = get( KEY_DPAD_ANALOG,         false);
    dpadVibration                       = get( KEY_DPAD_VIBRATION,        true );
    dpadSensitivity                     = get( KEY_DPAD_SENSITIVITY,        75 );

    // The stored drive entries are mirrored into Switches, and an absent entry copies null. The
    // tape value is kept only in the static field.
    autostartDisk = get( StringDecoder.decode( -167275578069711l ), null );
    Switches.persistentContentDriveA = autostartDisk;
    discb = get( StringDecoder.decode( -167309937808079l ), null );
    Switches.persistentContentDriveB = discb;
    tape = get( StringDecoder.decode( -167344297546447l ), null );

    // The single-argument get returns an empty set, never null, when nothing is stored.
    recommendationGames = get( StringDecoder.decode( -167374362317519l ) );

    cpcKeyboardInLandscape              = get( KEY_CPC_KEYBOARD_IN_LANDSCAPE, true);

    updateLanguage();
  }

  /**
   * Finds the navigation host in the currently active activity and navigates by action id. When
   * the host fragment is not found, navigation is skipped and a NullPointerException is logged
   * instead of thrown, so callers carry on.
   */
  public static void gotoFragment(int action) {
    NavHostFragment hostFragment = ( NavHostFragment ) App.getInstance().getActiveActivity()
      .getSupportFragmentManager().findFragmentById( R.id.nav_host_fragment );

    if( hostFragment != null )
      hostFragment.getNavController().navigate(action);
    else
      logger.e( new NullPointerException( StringDecoder.decode( -168052967150287l ) ) );
  }

  /**
   * The overload is chosen by the type of the default value. If the key holds a value of another
   * type, SharedPreferences throws ClassCastException.
   */
  public boolean get(String key, boolean defValue) {
    return preferences.getBoolean( key, defValue );
  }

  public int get(String key, int defValue) {
    return preferences.getInt( key, defValue );
  }

  public String get(String key, String defValue) {
    return preferences.getString( key, defValue );
  }

  /**
   * A long literal such as 0L selects this overload instead of the int one; toString relies on
   * that for one of its entries.
   */
  public long get(String key, long defValue) {
    return preferences.getLong( key, defValue );
  }

  /**
   * With no stored value, the empty LinkedHashSet default is returned. When the stored set already
   * is a LinkedHashSet, the object from getStringSet is returned itself rather than a copy.
   */
  public LinkedHashSet<String> get(String key ) {
    Set<String> set = preferences.getStringSet( key, new LinkedHashSet<>() );

    // copy into linked hash set to preserve element order
    if( set instanceof LinkedHashSet ) return (LinkedHashSet<String>) set;
    //noinspection NullableProblems
    else return new LinkedHashSet<String>( set );
  }

  /**
   * Each call opens its own editor and applies it, so several calls in a row are separate
   * asynchronous commits. Writing null removes the key, so the next get returns the caller's
   * default. Every write reaches registered listeners, including this class's
   * onSharedPreferenceChanged.
   */
  public void set(String key, String value) {
    preferences.edit().putString( key, value ).apply();
  }

  public void set(String key, boolean value) {
    preferences.edit().putBoolean( key, value ).apply();
  }

  public void set(String key, int value) {
    preferences.edit().putInt( key, value ).apply();
  }

  public void set(String key, long value) {
    preferences.edit().putLong( key, value ).apply();
  }

  /**
   * The set's iteration order is not guaranteed to survive the round trip, which is why the
   * single-argument get rebuilds a LinkedHashSet.
   */
  public void set(String key, LinkedHashSet<String> set ) {
    preferences.edit().putStringSet( key, set ).apply();
  }

  @Override
  @NonNull
  public String toString() {

    return StringDecoder.decode( -168353614861007l )
        + get( StringDecoder.decode( -168727277015759l ), (String) null )
        + "'" +StringDecoder.decode( -168761636754127l )
        + get( StringDecoder.decode( -168555478323919l ), (String) null )
        + "'" +StringDecoder.decode( -168589838062287l )
        + get( StringDecoder.decode( -168963500217039l ), (String) null )
        + "'" +StringDecoder.decode( -169010744857295l )
        + get( StringDecoder.decode( -168813176361679l ), (String) null )
        + "'" +StringDecoder.decode( -168890485773007l )
        + get( StringDecoder.decode( -169242673091279l ), (String) null )
        + "'" +StringDecoder.decode( -169319982502607l )
        + get( StringDecoder.decode( -169152478778063l ), (String) null )
        + "'" +StringDecoder.decode( -169483191259855l )
        + get( StringDecoder.decode( -169586270474959l ), 0L )
        + "'" +StringDecoder.decode( -169380112044751l )
        + get( StringDecoder.decode( -169779544003279l ) )
        + "'" +StringDecoder.decode( -169612040278735l )
        + get( StringDecoder.decode( -169693644657359l ), -1 )
        + "'" +StringDecoder.decode( -170032947073743l )
        + get( StringDecoder.decode( -170136026288847l ), -1 )
        + "'" +StringDecoder.decode( -169929867858639l )
        + get( KEY_DPAD_SIZE, -1 )
        + "'" +StringDecoder.decode( -170299235046095l )
        + get( KEY_SYSTEM, StringDecoder.decode( -170346479686351l ) )
        + "'" +StringDecoder.decode( -170380839424719l )
        + get( KEY_MEMORY, StringDecoder.decode( -170170386027215l ) )
        + "'" +StringDecoder.decode( -170204745765583l )
        + get( KEY_CRTC, StringDecoder.decode( -170260580340431l ) )
        + "'" +StringDecoder.decode( -170286350144207l )
        + get( KEY_MONITOR, StringDecoder.decode( -170629947527887l ) )
        + "'" +StringDecoder.decode( -170638537462479l )
        + get( KEY_PLAYCITY, true )
        + "'" +StringDecoder.decode( -170453853868751l )
        + get( KEY_Z80_TURBO, false )
        + "'" +StringDecoder.decode( -170513983410895l )
        + get( KEY_KEYBOARD, baseKeyboardClass )
        + "'" +StringDecoder.decode( -170861875761871l )
        + get( KEY_MONITOR_BEZELS, true )
        + "'" +StringDecoder.decode( -170960660009679l )
        + baseKeyboardClass
        + "'" +StringDecoder.decode( -170793156285135l )
        + monitorMode+StringDecoder.decode( -171132458701519l )
        + floppySound+StringDecoder.decode( -171214063080143l )
        + digiblaster+StringDecoder.decode( -171003609682639l )
        + disableResync+StringDecoder.decode( -171076624126671l )
        + floppyturbo+StringDecoder.decode( -171415926543055l )
        + language
        + "'" +StringDecoder.decode( -171471761117903l )
        + keyboardClass+StringDecoder.decode( -171252717785807l )
        + physicalKeyboardOnly+StringDecoder.decode( -171355797000911l )
        + cpcKeyboard+StringDecoder.decode( -171712279286479l )
        + cpcKeyboardInLandscape+StringDecoder.decode( -171531890660047l )
        + dpadAtRight+StringDecoder.decode( -171596315169487l )
        + dpadVibration+StringDecoder.decode( -171944207520463l )
        + dpadSensitivity+StringDecoder.decode( -172025811899087l )
        + autostartDisk
        + "'" +StringDecoder.decode( -171845423272655l )
        + discb
        + "'" +StringDecoder.decode( -171871193076431l )
        + tape
        + "'" +StringDecoder.decode( -171909847782095l )
        + recommendationGames
        +StringDecoder.decode( -172283509936847l )
        + dpadAnalog
        + "}";
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
    logger.i( StringDecoder.decode( -168430924272335l ) + key );
    App.getInstance();
    if( key.equals( KEY_FLOPPY_SOUND  ) ) {
      floppySound = preferences.getBoolean( key, true );
    } else if( key.equals( KEY_Z80_TURBO ) ) {
      // The Z80 turbo flag has no static field; it is pushed straight into the emulated computer,
      // and getOrCreate makes sure an Emulator exists first.
      Emulator emulator = Emulator.getOrCreate();
      boolean z80Turbo = preferences.getBoolean( key, false );
      emulator.computer.setZ80Turbo( z80Turbo );
    } else if( key.equals( KEY_DISABLE_RESYNC ) ) {
      disableResync = preferences.getBoolean( key, false );
    } else if( key.equals( KEY_TAPE_TURBO ) ) {
      floppyturbo = preferences.getBoolean( key, false );
    } else if( key.equals( KEY_KEYBOARD ) ) {
      // updateKeyboard may itself write null to KEY_KEYBOARD when the chosen keyboard is
      // unavailable. That write arrives back here, and the second pass resolves the default
      // keyboard.
      updateKeyboard();
    } else if( key.equals( KEY_CPC_KEYBOARD_LAYOUT ) ) {
      cpcKeyboard = preferences.getBoolean( key, true );
    }
    else if( key.equals( KEY_CPC_KEYBOARD_IN_LANDSCAPE ) ) {
      cpcKeyboardInLandscape = preferences.getBoolean( key, true );;
    }
    else if( key.equals( KEY_DPAD_AT_RIGHT ) ) {
      dpadAtRight = preferences.getBoolean( key, false );
    } else if( key.equals( KEY_DPAD_ANALOG ) ) {
      dpadAnalog = preferences.getBoolean( key, false );
    }
    else if( key.equals( KEY_DPAD_VIBRATION ) ) {
      dpadVibration = preferences.getBoolean( key, true );
    }
    else if( key.equals( KEY_DPAD_SENSITIVITY ) ) {
      dpadSensitivity = preferences.getInt( key, 75 );
    }
    else if( key.equals( KEY_LANGUAGE ) ) {
      // The language is updated before the restart, so the restarted emulator sees the new value;
      // navigation home follows the restart.
      updateLanguage();
      Emulator.restart();
      gotoFragment( R.id.action_to_nav_home );
    }
    else if( key.equals( KEY_SYSTEM ) ||
             key.equals( KEY_MEMORY ) ||
             key.equals( KEY_CRTC   ) ||
             key.equals( KEY_PLAYCITY ) ) {
      // These keys have no static mirror; they take effect only through a full emulator restart,
      // after which the UI returns to the home destination.
      Emulator.restart();
      gotoFragment( R.id.action_to_nav_home );
    }
    else if( key.equals( KEY_MONITOR ) ) {
      // getOrCreate makes sure an Emulator instance exists before the monitor mode is applied to
      // it.
      Emulator.getOrCreate();
      Emulator.applyMonitorMode();
    }
    else if( key.equals( KEY_DIGIBLASTER ) ) {
      digiblaster = preferences.getBoolean( key, true );
    }
    else if( key.equals( KEY_SPLASH_SCREEN ) ) {
      // nothing to update
    }
    else {
      // Keys without a branch land here and change no state; for example a KEY_DPAD_SIZE or
      // KEY_MONITOR_BEZELS change only produces this warning.
      logger.w( StringDecoder.decode( -168229060809423l ) + key );
    }
  }

  /**
   * A stored choice always wins. Without one, the default is a fixed name on a television device
   * in an IAB build, and baseKeyboardClass otherwise.
   */
  public String selectedKeyboard() {
    return get( KEY_KEYBOARD, App.getInstance().isTelevision && App.isIabBuild
      ? StringDecoder.decode( -167872578523855l )
      : baseKeyboardClass
    );
  }

  /**
   * Turns the selected keyboard name into either the physical-only flag, the system keyboard (no
   * class), or a handler class from SubscriptionManager. When the handler cannot be used, it falls
   * back to baseKeyboardClass.
   */
  public void updateKeyboard() {

    String keyboard = selectedKeyboard();

    // Both outputs are reset first so a previous selection cannot linger when the new choice is
    // one of the named cases.
    keyboardClass = null;
    physicalKeyboardOnly = false;
    if( keyboard.equals( StringDecoder.decode( -167786679177935l ) ) ) {
      physicalKeyboardOnly = true;
    } else if( keyboard.equals( StringDecoder.decode( -168100211790543l ) ) ) {
      // system keyboard: no fragment class to load
    } else {
      keyboardClass = SubscriptionManager.findHandlerClass( keyboard );
      // Because && binds tighter than ||, the debug override forces the fallback only for keyboard
      // names containing the marker. A null lookup forces it in every case.
      if( keyboardClass == null ||
          App.debugOverride == Boolean.TRUE && keyboard.contains( StringDecoder.decode( -168113096692431l ) ) ) {
        // Fallback to default in case the selected keyboard is not available
        set( KEY_KEYBOARD, (String)null );

        // tell the user that the optimized keyboard is unavailable
        if( keyboard.contains( StringDecoder.decode( -168211880940239l ) ) ) App.getInstance().showFeatureUnavailable( R.string.feature_optimized_keyboard );
        // The fallback lookup can also return null, in which case keyboardClass stays null.
        keyboardClass = SubscriptionManager.findHandlerClass( baseKeyboardClass );
      }
    }
  }

  /**
   * Without a stored value, the default is the system locale's string in upper case; for example a
   * locale printing en_gb would give EN_GB. Because every branch of the chain below assigns,
   * including the final else, language always ends as one of the decoded codes.
   */
  public void updateLanguage() {
    Locale locale = Locale.getDefault();
    logger.i( StringDecoder.decode( -167206858592975l ) + locale );
    language = get( KEY_LANGUAGE, locale.toString().toUpperCase() );
    // This remap runs as a separate check before the chain, so its result can still be matched by
    // one of the chain's cases.
    if( language.equals( StringDecoder.decode( -167554750943951l ) ) ) language = StringDecoder.decode( -167563340878543l );

    if( language.equals( StringDecoder.decode( -167606290551503l ) ) ) language = StringDecoder.decode( -167494621401807l );
    else if( language.equals( StringDecoder.decode( -167614880486095l ) ) ) language = StringDecoder.decode( -167507506303695l );
    else if( language.equals( StringDecoder.decode( -167657830159055l ) ) ) language = StringDecoder.decode( -167537571074767l );
    else if( language.equals( StringDecoder.decode( -167666420093647l ) ) ) language = StringDecoder.decode( -167825333883599l );
    else if( language.equals( StringDecoder.decode( -167434491859663l ) ) ) language = StringDecoder.decode( -167821038916303l );
    else if( language.equals( StringDecoder.decode( -167443081794255l ) ) ) language = StringDecoder.decode( -167833923818191l );
    else if( language.equals( StringDecoder.decode( -167486031467215l ) ) ) language = StringDecoder.decode( -167863988589263l );
    else language = StringDecoder.decode( -167876873491151l );
  }

  /**
   * Returning true marks the click as handled for the two submenu keys. Any other key returns
   * false, so the preference's default handling runs.
   */
  @Override
  public boolean onPreferenceClick(Preference preference ) {
    // Assumes every preference routed here has a key; a preference without one would make the
    // equals calls below fail.
    final String key = preference.getKey();

    if( key.equals( KEY_SYSTEM_PREFERENCES              ) ) {
      gotoFragment( R.id.action_to_emulatedSystemPreferences );
      return true;
    }
    if( key.equals( KEY_UI_PREFERENCES                  ) ) {
      gotoFragment( R.id.action_to_UiPreferences );
      return true;
    }

    return false;
  }

}
