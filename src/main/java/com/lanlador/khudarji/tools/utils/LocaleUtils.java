/*
 * Copies the current configuration with the chosen locale and its layout direction, writes it onto
 * the context's resources, and returns a context created from it.
 */
package com.lanlador.khudarji.tools.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The app's resources and layout direction follow the language set here (Arabic).
 */
public class LocaleUtils {

    private static final String DEFAULT_LANGUAGE = "ar";

    public static Context onAttach(Context context) {
        return setLocale(context, DEFAULT_LANGUAGE);
    }

    public static Context setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        // A copy, so the resources' own configuration object is not edited in place before
        // updateConfiguration applies it.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        return context.createConfigurationContext(config);
    }
}
