package com.draletor.oil.data.local;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences, kept as a singleton over the application context.
 */
public class PreferencesHelper {

    private static final String PREF_FILE_NAME = "syl_pref_file";

    private static PreferencesHelper sInstance;

    private final SharedPreferences mPref;

    private PreferencesHelper(Context context) {
        mPref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PreferencesHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PreferencesHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Null for a key that was never set.
     */
    public String getString(String key) {
        return mPref.getString(key, null);
    }

    /**
     * Whether the value was written.
     */
    public boolean setString(String key, String value) {
        return mPref.edit().putString(key, value).commit();
    }

    public void clear() {
        mPref.edit().clear().commit();
    }
}
