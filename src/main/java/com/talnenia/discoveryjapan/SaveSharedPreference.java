/*
 * Reads and writes the signed-in user's profile, score and API keys in the app's default
 * SharedPreferences through static helpers, so callers need only a Context. Each setter opens a
 * new editor, writes its keys and commits synchronously. Each getter returns the stored value, or
 * "" (0 for the score counts) when the key is absent. clearShared removes the profile, score and
 * apikey entries but keeps unknown_apikey, which clearUnknownShared removes along with the
 * password key.
 */
package com.talnenia.discoveryjapan;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SaveSharedPreference {
    static final String PREF_USER_API = "apikey";
    static final String PREF_USER_UNKNOWNAPI = "unknown_apikey";
    static final String PREF_USER_NAME = "username";
    static final String PREF_FIRST_NAME = "firstname";
    static final String PREF_LAST_NAME = "lastname";
    static final String PREF_USER_PASSWORD = "password";
    static final String PREF_USER_EMAIL = "email";
    static final String PREF_USER_BIRTHDAY = "birthday";
    static final String PREF_USER_ADDRESS = "address";
    static final String PREF_USER_MOBILE = "mobile";
    static final String PREF_USER_HOMEPHONE = "homephone";
    static final String PREF_USER_WIN = "win";
    static final String PREF_USER_LOSE = "lose";

    /**
     * Every setter reassigns this before use, so it only holds the editor of the most recent set
     * call. Because it is static and shared, setters running on different threads at once can
     * overwrite each other's editor reference.
     */
    static SharedPreferences.Editor editor;

    /**
     * Every helper goes through this one call, so all keys live in the same default preferences
     * file for the context's package.
     */
    static SharedPreferences getSharedPreferences(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    // Setting For Login
    public static void setUserName(Context ctx, String userName,String passWord,String eMail) {
        // The name, the email and the password removal go into one commit, so the three changes
        // are saved together.
        editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_USER_NAME, userName);
        editor.remove(PREF_USER_PASSWORD); // the password is sent at login, never kept
        editor.putString(PREF_USER_EMAIL, eMail);
        // commit writes synchronously and returns a success flag, which is ignored here and in the
        // other setters.
        editor.commit();
    }

    public static void setName(Context ctx, String firstName, String lastName) {
        editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_FIRST_NAME, firstName);
        editor.putString(PREF_LAST_NAME, lastName);
        editor.commit();
    }

    public static void setUserInfo(Context ctx, String birthday,String address, String homephone,String mobile) {
        editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_USER_BIRTHDAY, birthday);
        editor.putString(PREF_USER_ADDRESS, address);
        editor.putString(PREF_USER_HOMEPHONE, homephone);
        editor.putString(PREF_USER_MOBILE, mobile);
        editor.commit();
    }

    /**
     * Overwrites both counters with the given values rather than adding to them.
     */
    public static void setScore(Context ctx, int win, int lose) {
        editor = getSharedPreferences(ctx).edit();
        editor.putInt(PREF_USER_WIN, win);
        editor.putInt(PREF_USER_LOSE, lose);
        editor.commit();
    }

    public static void setAPIKey(Context ctx, String apikey) {
        editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_USER_API, apikey);
        editor.commit();
    }

    public static void setUnknownAPIKey(Context ctx, String unknown_apikey) {
        editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_USER_UNKNOWNAPI, unknown_apikey);
        editor.commit();
    }

    /**
     * Returns "" when no name was saved or after clearShared, so callers cannot tell an empty name
     * from a missing one.
     */
    public static String getUserName(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_USER_NAME, "");
    }

    public static String getFirstName(Context ctx){
        return getSharedPreferences(ctx).getString(PREF_FIRST_NAME, "");
    }

    public static String getLastName(Context ctx){
        return getSharedPreferences(ctx).getString(PREF_LAST_NAME, "");
    }

    public static String getAPI(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_USER_API, "");
    }

    public static String getUnknownAPI(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_USER_UNKNOWNAPI, "");
    }

    public static String getPassword(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_USER_PASSWORD, "");
    }

    public static String getEmail(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_USER_EMAIL, "");
    }

    /**
     * Returns 0 when no score was stored, the same value as a real score of zero.
     */
    public static int getWin(Context ctx){
        return getSharedPreferences(ctx).getInt(PREF_USER_WIN, 0);
    }

    public static int getLose(Context ctx){
        return getSharedPreferences(ctx).getInt(PREF_USER_LOSE, 0);
    }

    public static String getBirthday(Context ctx){
        return getSharedPreferences(ctx).getString(PREF_USER_BIRTHDAY, "");
    }

    public static String getAddress(Context ctx){
        return getSharedPreferences(ctx).getString(PREF_USER_ADDRESS, "");
    }

    public static String getHomephone(Context ctx){
        return getSharedPreferences(ctx).getString(PREF_USER_HOMEPHONE, "");
    }

    public static String getMobile(Context ctx){
        return getSharedPreferences(ctx).getString(PREF_USER_MOBILE, "");
    }

    // Clear SharedPreferences
    public static void clearShared(Context ctx)
    {
        // Each of the twelve keys is removed through its own editor and apply, which writes
        // asynchronously, so the removals are not one atomic change. unknown_apikey is left in
        // place.
        SharedPreferences preferences = getSharedPreferences(ctx);
        preferences.edit().remove(PREF_USER_NAME).apply();
        preferences.edit().remove(PREF_FIRST_NAME).apply();
        preferences.edit().remove(PREF_LAST_NAME).apply();
        preferences.edit().remove(PREF_USER_PASSWORD).apply();
        preferences.edit().remove(PREF_USER_EMAIL).apply();
        preferences.edit().remove(PREF_USER_WIN).apply();
        preferences.edit().remove(PREF_USER_LOSE).apply();
        preferences.edit().remove(PREF_USER_API).apply();
        preferences.edit().remove(PREF_USER_HOMEPHONE).apply();
        preferences.edit().remove(PREF_USER_MOBILE).apply();
        preferences.edit().remove(PREF_USER_BIRTHDAY).apply();
        preferences.edit().remove(PREF_USER_ADDRESS).apply();
    }

    public static void clearUnknownShared(Context ctx)
    {
        // Removes only the unknown API key and the password key, leaving the profile and the main
        // API key untouched.
        SharedPreferences preferences = getSharedPreferences(ctx);
        preferences.edit().remove(PREF_USER_UNKNOWNAPI).apply();
        preferences.edit().remove(PREF_USER_PASSWORD).apply();
    }
}
