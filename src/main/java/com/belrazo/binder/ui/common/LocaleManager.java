package com.belrazo.binder.ui.common;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Switches the language the app's screens are shown in.
 */
public class LocaleManager {

    /**
     * Makes the locale of the language (and country, may be null) the default and returns a context that uses it.
     * An empty language keeps the current locale.
     */
    public static Context setNewLocale(Context context, String language, String country) {
        Locale locale;
        if (language == null || language.isEmpty()) {
            locale = Locale.getDefault();
        } else if (country == null || country.isEmpty()) {
            locale = new Locale(language);
        } else {
            locale = new Locale(language, country);
        }
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
