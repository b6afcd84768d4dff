package org.soldalio.base.util;

import android.content.Context;

import androidx.core.os.ConfigurationCompat;

/**
 * Language of the app: the device language, as the system applies it to every context.
 */
public class LocaleHelper {

    private LocaleHelper() {
    }

    /**
     * Nothing chooses or stores another language, so the base context, which already carries the
     * device language, is returned as is.
     */
    public static Context onAttach(Context context) {
        // The device language needs no wrapping, so the context passes through as is.
        return context;
    }

    /**
     * The language code of the context's first locale, e.g. "de".
     */
    public static String getCorrectLanguage(Context context) {
        // get(0) is the locale ranked first, and only its language is kept, so "de-CH" gives "de".
        return ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0).getLanguage();
    }
}
