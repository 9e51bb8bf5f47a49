/*
 * Stores the chosen language code in the default SharedPreferences under "language_key" and
 * applies it to a Context. setLocale reapplies the stored code, or "en" when none is saved;
 * setNewLocale saves the new code first. Both return the Context that callers must use for
 * resources in that language.
 */
package com.renvaren.android.antiradar.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LocaleManager {

    public Configuration config;
    private static LocaleManager localeManager;

    public static synchronized LocaleManager getInstance() {
        if (localeManager == null) {
            localeManager = new LocaleManager();
        }
        return localeManager;
    }

    public Context setLocale(Context context) {
        String language = getLanguage(context);
        return updateResources(context, language);
    }

    public Context setNewLocale(Context context, String language) {
        persistLanguage(context, language);
        return updateResources(context, language);
    }

    public String getLanguage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("language_key", "en");
    }

    @SuppressLint("ApplySharedPref")
    private static void persistLanguage(Context context, String language) {
        // commit() writes synchronously, so the code is saved before updateResources runs. The
        // annotation silences the lint advice to use apply().
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("language_key", language).commit();
    }

    private Context updateResources(Context context, String language) {

        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        config = context.getResources().getConfiguration();
        // From API 17 the returned Context comes from createConfigurationContext, while the
        // original resources are updated too. Older versions only update the existing resources
        // and return the same context. Locale.setDefault changes the process-wide default in both
        // cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            context = context.createConfigurationContext(config);
            res.updateConfiguration(config, res.getDisplayMetrics());
        } else {
            config.locale = locale;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return context;
    }
}
