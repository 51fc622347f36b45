/*
 * Reports the device's configured locales as language-underscore-country strings.
 */
package app.splitinstall.ipc;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class LocaleProvider {
    public final Context context;

    public LocaleProvider(Context context) {
        this.context = context;
    }

    /**
     * Builds the language plus "_country" when a country is set. For example, Locale("en","US")
     * gives "en_US" and Locale("fr") gives "fr", with no script or variant.
     */
    public static String toLanguageTag(Locale locale) {
        String language = String.valueOf(locale.getLanguage());
        String countrySuffix;
        if (locale.getCountry().isEmpty()) {
            countrySuffix = "";
        } else {
            String country = String.valueOf(locale.getCountry());
            countrySuffix = country.length() != 0 ? "_".concat(country) : new String("_");
        }
        String suffix = String.valueOf(countrySuffix);
        return suffix.length() != 0 ? language.concat(suffix) : new String(language);
    }

    public final List getInstalledLocales() {
        Configuration configuration = this.context.getResources().getConfiguration();
        // From API 24 every configured locale is returned in preference order, e.g.
        // ["en_US","de"]. Older releases expose only configuration.locale, so the list has one
        // entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = configuration.getLocales();
            ArrayList languageTags = new ArrayList(locales.size());
            for (int i = 0; i < locales.size(); i++) {
                languageTags.add(toLanguageTag(locales.get(i)));
            }
            return languageTags;
        }
        return Collections.singletonList(toLanguageTag(configuration.locale));
    }
}
