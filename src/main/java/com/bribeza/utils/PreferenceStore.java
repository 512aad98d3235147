package com.bribeza.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's default shared preferences, read and written by key, for PreferenceProvider. A key's
 * type is that of the value stored under it.
 */
public class PreferenceStore {

    private static SharedPreferences preferences;

    public PreferenceStore(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * The class of the value stored under key (String, Float, Boolean, Integer, ...), or null when
     * none is stored.
     */
    public static Class<?> getPreferenceType(String key) {
        Object value = preferences == null ? null : preferences.getAll().get(key);
        return value == null ? null : value.getClass();
    }

    public String getString(String key) {
        return preferences.contains(key) ? preferences.getString(key, null) : null;
    }

    public Float getFloat(String key) {
        return preferences.contains(key) ? preferences.getFloat(key, 0f) : null;
    }

    public Boolean getBoolean(String key) {
        return preferences.contains(key) ? preferences.getBoolean(key, false) : null;
    }

    public Integer getInteger(String key) {
        return preferences.contains(key) ? preferences.getInt(key, 0) : null;
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void setFloat(String key, Float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public void setBoolean(String key, Boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void setInteger(String key, Integer value) {
        preferences.edit().putInt(key, value).apply();
    }

    /** Removes every stored preference. */
    public void reset() {
        preferences.edit().clear().apply();
    }
}
