/*
 * Wraps a context so that its resources resolve in a requested language. wrapContext reads the
 * current primary locale, from the locale list on N and later or from the single locale field
 * before that. When the requested language is non-empty and differs from it, wrapContext sets the
 * process default locale and writes the new locale into the configuration. It then either derives
 * a configuration context (API 17 and later) or updates the resources in place. In every case the
 * result is wrapped, even when nothing changed.
 */
package com.obbetix.log;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    @SuppressWarnings("deprecation")
    public static Locale getLocale(Configuration config){
        return config.locale;
    }

    @SuppressWarnings("deprecation")
    public static void setLocale(Configuration config, Locale locale){
        config.locale = locale;
    }
    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getPrimaryLocale(Configuration config) {
        return config.getLocales().get(0);
    }
    @TargetApi(Build.VERSION_CODES.N)
    public static void setPrimaryLocale(Configuration config, Locale locale) {
        config.setLocale(locale);
    }
    public static ContextWrapper wrapContext(Context context, String language) {
        Configuration config = context.getResources().getConfiguration();
        Locale sysLocale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sysLocale = getPrimaryLocale(config);
        } else {
            sysLocale = getLocale(config);
        }
        // An empty language, or one equal to the current language, skips every change. For
        // example, requesting "de" when the primary locale is already German returns the original
        // context, wrapped.
        if (!language.equals("") && !sysLocale.getLanguage().equals(language)) {
            Locale locale = new Locale(language);
            // setDefault changes the JVM-wide default, so later Locale.getDefault() calls anywhere
            // in the process, such as date formatting, also use this language.
            Locale.setDefault(locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setPrimaryLocale(config, locale);
            } else {
                setLocale(config, locale);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // This branch returns a new context and does not update the original context's
                // resources, so callers must use the returned wrapper.
                context = context.createConfigurationContext(config);
            } else {
                context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
            }
        }
        return new LocaleContextWrapper(context);
    }
}
