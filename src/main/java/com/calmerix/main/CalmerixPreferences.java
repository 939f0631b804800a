package com.calmerix.main;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings and flags (permissions asked, feed header, referral code), kept in the
 * "calmerix_preferences" file.
 */
public class CalmerixPreferences {

    private static CalmerixPreferences sInstance;
    private static final String PREFERENCES = "calmerix_preferences";
    private final SharedPreferences mPrefs;

    private CalmerixPreferences(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized CalmerixPreferences getInstance(Context context) {
        if (sInstance == null)
            sInstance = new CalmerixPreferences(context);
        return sInstance;
    }

    public void putPreference(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public void putPreference(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }

    public void putPreference(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    /**
     * False when never set.
     */
    public boolean getPreference(String key) {
        return mPrefs.getBoolean(key, false);
    }

    /**
     * The fallback when never set.
     */
    public String getPreference(String key, String fallback) {
        return mPrefs.getString(key, fallback);
    }

    /**
     * 0 when never set.
     */
    public long getLongPreference(String key) {
        return mPrefs.getLong(key, 0L);
    }

    /**
     * The user's referral code stored by BaseActivity.getMeUniqueLink, or "" before it arrives.
     */
    public String getReferral() {
        return mPrefs.getString("referral_code", "");
    }
}
