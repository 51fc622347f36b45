// Stand-in for androidx.leanback:leanback-preference (not served): LeanbackPreferenceFragmentCompat, as a plain PreferenceFragmentCompat.
package androidx.leanback.preference;

import androidx.preference.PreferenceFragmentCompat;

/** Base of the TV preference screens. */
public abstract class LeanbackPreferenceFragmentCompat extends PreferenceFragmentCompat {
}
