/*
 * Keeps app settings in the private shared-preferences file "setting": the first-run and guest
 * flags, a username and password, a token, and free key-value strings. The singleton reads and
 * writes through preferences opened once at construction. The static token methods reopen the same
 * file by name from any context, so both paths see the same entries. signOut clears the whole
 * file, after which isFirstRun and isItGuest fall back to their defaults of true and the token and
 * user entries are gone.
 */
package com.elvavex.app.logic.core;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingProvider {

    private SharedPreferences sharedPreferences;
    private Context context;
    public final String PREFERENCE_FIRST_RUN = "isFirstRun";
    public final String PREFERENCE_IS_GUEST = "isGuest";
    private static final String NAME = "setting";
    public static final String PREFERENCE_TOKEN_TYPE = "tokenType";
    public static final String PREFERENCE_TOKEN_VALUE = "tokenValue";
    public static final String SHARED_USERNAME ="elvavexUser";
    public static final String SHARED_PASSWORD = "elvavexPass";

    private SettingProvider(Context context) {
        this.context = context;
        if (this.context == null)
            throw new RuntimeException("context must be valid!");
        sharedPreferences = this.context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }



    /**
     * Works like the other providers here: the first context passed creates the instance, and
     * later context arguments are ignored.
     */
    public static SettingProvider getInstance(Context context) {
        if (ourInstance == null)
            ourInstance = new SettingProvider(context);
        return ourInstance;
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getValidToken(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        // Joins type and value with one space; type "Bearer" and value "abc" give "Bearer abc".
        return sp.getString(PREFERENCE_TOKEN_TYPE, "null") + " " + sp.getString(PREFERENCE_TOKEN_VALUE, null);
    }

    public static void saveToken(Context context, String type, String value) {
        // Both entries go into one edit, so they change together, and commit writes them to disk
        // before returning.
        getSharedPreferences(context).edit().putString(PREFERENCE_TOKEN_TYPE, type).putString(PREFERENCE_TOKEN_VALUE, value).commit();
    }

    public String getUserName() {
        return sharedPreferences.getString(SHARED_USERNAME, null);
    }
    public String getUserPassword() {
        return sharedPreferences.getString(SHARED_PASSWORD, null);
    }

    private static SettingProvider ourInstance;

    /**
     * Defaults to true when never set, so a fresh or cleared file counts as a first run.
     */
    public boolean isFirstRun() {
        return sharedPreferences.getBoolean(PREFERENCE_FIRST_RUN, true);
    }

    /**
     * Also defaults to true, so the user counts as a guest until setUserStateAsGuest(false) is
     * stored.
     */
    public boolean isItGuest() {
        return sharedPreferences.getBoolean(PREFERENCE_IS_GUEST, true);
    }

    /**
     * load and save accept any key in the same file, so a key equal to one of the constants above
     * reads or overwrites that entry.
     */
    public String load(final String key, final String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public void save(final String key, final String value) {
        sharedPreferences.edit().putString(key, value).commit();
    }

    public void saveUser(String userName, String password) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SHARED_USERNAME, userName);
        editor.putString(SHARED_PASSWORD, password);
        // apply updates memory at once and writes to disk in the background, unlike save and
        // signOut, which block on commit.
        editor.apply();
    }

    public void setIsFirstRun(boolean firstRun) {
        sharedPreferences.edit().putBoolean(PREFERENCE_FIRST_RUN, firstRun).apply();
    }

    public void setUserStateAsGuest(boolean isGuest) {
        sharedPreferences.edit().putBoolean(PREFERENCE_IS_GUEST, isGuest).apply();
    }

    public void signOut() {
        sharedPreferences.edit().clear().commit();
    }
}
