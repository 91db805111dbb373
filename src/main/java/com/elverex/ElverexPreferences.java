/*
 * Wraps one private SharedPreferences file so int and boolean settings are read and written by
 * key. Every accessor reopens the same named file through the stored context, and each write is
 * saved with apply().
 */
package com.elverex;

import android.content.Context;
import android.content.SharedPreferences;

public class ElverexPreferences {

    /**
     * Every accessor opens this one file, so clear() wipes unit, version code, map layout and all
     * boolean keys together.
     */
    private static final String preferences_file = "shared_preferences.ini";
    public static final String CONDITIONS_AND_TERMS_KEY = "conditions-and-terms-key";
    private final Context context;

    /**
     * @param context used to gain access to the shared preferences
     */
    public ElverexPreferences(Context context) {
        this.context = context;
    }

    public int getUnit() {
        return getIntValue("unit", 0);
    }

    public void setUnit(int unit) {
        setIntValue("unit", unit);
    }

    /**
     * Returns 0 when never saved; ElverexApp treats 0 as the signal to wipe all stored data.
     */
    public int getVersionCode() {
        return getIntValue("version_code", 0);
    }

    public void setVersionCode(int versionCode) {
        setIntValue("version_code", versionCode);
    }

    public int getMapLayout() {
        return getIntValue("map_layout", 0);
    }

    public void setMapLayout(int layout) {
        setIntValue("map_layout", layout);
    }

    /**
     * Absent keys read as false.
     */
    public boolean getBooleanValue(String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferences_file, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, false);
    }

    public void setBooleanValue(String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferences_file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        editor.apply();
    }

    /**
     * Also removes version_code, so on the next start ElverexApp reads 0 and runs removeOldData.
     */
    public void clear() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferences_file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    private int getIntValue(String key, int defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferences_file, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, defaultValue);
    }

    private void setIntValue(String key, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferences_file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private boolean getBooleanValue(String key, boolean defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferences_file, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

}
