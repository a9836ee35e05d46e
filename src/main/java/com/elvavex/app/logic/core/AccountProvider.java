/*
 * Keeps the signed-in account's username, password and a Gson-serialized ProfileEntity in the
 * private SharedPreferences file "Account". Access goes through a lazily created singleton that
 * holds no account state of its own. The no-argument getters read through
 * ElvavexApplication.getAppContext(), and the other methods use the Context passed in. Setters and
 * signout write with commit, so each call finishes its disk write before it returns.
 */
package com.elvavex.app.logic.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.elvavex.app.ElvavexApplication;
import com.elvavex.app.logic.model.ProfileEntity;

public class AccountProvider {

    private static final String SHARED_PREFERENCE = "Account";
    private static final String PREFERENCE_USERNAME = "Username";
    private static final String PREFERENCE_PASSWORD = "Password";
    private static final String PREFERENCE_ENTITY = "Entity";

    private static AccountProvider accountProvider;

    private AccountProvider(){

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AccountProvider getInstance(){

        if (accountProvider == null) {
            accountProvider = new AccountProvider();
        }

        return accountProvider;
    }

    public String getUsername(){

        return getUsername(ElvavexApplication.getAppContext());
    }

    /**
     * Returns null when no username has been stored or after signout.
     */
    public String getUsername(Context context) {

        return getSharedPreference(context).getString(PREFERENCE_USERNAME,
                null);
    }

    public String getPassword(){

        return getPassword(ElvavexApplication.getAppContext());
    }

    /**
     * Unlike getUsername, this falls back to a fixed default string instead of null when no
     * password is stored.
     */
    public String getPassword(Context context) {

        return getSharedPreference(context).getString(PREFERENCE_PASSWORD,
                "<password>");
    }

    public void setUsername(Context context, String username){

        getSharedPreferenceEditor(context).putString(PREFERENCE_USERNAME,
                username).commit();
    }

    public void setPassword(Context context, String password){

        getSharedPreferenceEditor(context).putString(PREFERENCE_PASSWORD,
                password).commit();
    }

    /**
     * Serializes the entity with Gson. If Gson throws JsonIOException, the trace is printed and
     * the previously stored entity is left as it was.
     */
    public void setUserAccount(Context context, ProfileEntity entity){

        try {
            String entityJson = new Gson().toJson(entity);
            getSharedPreferenceEditor(context).putString(PREFERENCE_ENTITY, entityJson).commit();
        } catch (JsonIOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the entity parsed from the stored JSON, or null when Gson throws JsonSyntaxException
     * while parsing it.
     */
    public ProfileEntity getUserAccount(Context context){

        String entityJson = getSharedPreference(context).getString(PREFERENCE_ENTITY,"");

        try {
            return new Gson().fromJson(entityJson, ProfileEntity.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Passing null to putString removes each key, so later reads get their defaults again. Each
     * key is cleared through its own editor and commit.
     */
    public void signout(Context context){
        getSharedPreferenceEditor(context).putString(PREFERENCE_USERNAME,
                null).commit();
        getSharedPreferenceEditor(context).putString(PREFERENCE_PASSWORD,
                null).commit();
        getSharedPreferenceEditor(context).putString(PREFERENCE_ENTITY,
                null).commit();
    }

    private SharedPreferences getSharedPreference(Context context) {

        return context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getSharedPreferenceEditor(Context context) {

        return getSharedPreference(context).edit();
    }


}
