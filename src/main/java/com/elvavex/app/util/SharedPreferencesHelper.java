package com.elvavex.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvavex.app.ElvavexApplication;

/**
 * Static access to the "setting" preferences file (the one SettingProvider uses) through the
 * application context, for callers that have no Context at hand.
 */
public class SharedPreferencesHelper {

    private static final String NAME = "setting";

    private static SharedPreferences getPreferences() {
        return ElvavexApplication.getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String GetString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static void PutString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static boolean GetBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static void PutBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }
}
