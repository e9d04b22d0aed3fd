/*
 * Typed get and put wrappers over the default SharedPreferences, reached through a process-wide
 * singleton built from the application context.
 */
package com.belvetia.bloodpressuretv.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Single values kept in the app's default SharedPreferences file. A key never written gives the
 * default passed by the caller. Writes are applied at once in memory and saved in the background.
 */
public class PreferenceManager {

    private static PreferenceManager instance;

    private final SharedPreferences mPreferences;

    private PreferenceManager(Context context) {
        // Uses the framework class by its full name, because this class has the same simple name.
        mPreferences = android.preference.PreferenceManager
                .getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Synchronized so that two threads asking first still share one instance.
     */
    public static synchronized PreferenceManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceManager(context);
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply() makes the value visible to the get methods at once and writes the file later. A
        // crash before that write can lose it.
        mPreferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        // Reading a key that was stored with another type throws ClassCastException instead of
        // returning the default.
        return mPreferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }
}
