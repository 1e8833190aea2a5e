/*
 * Keeps all values in one private preferences file. setParam chooses the put call by the runtime
 * type of the value, and getParam chooses the get call by the type of the default. A key must
 * therefore be read with a default of the type it was written as.
 */
package com.bellavio.auction.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store of the app, backed by SharedPreferences. init must run first (the Application does
 * it); a value is read back in the type of the default passed in.
 */
public class SharedPreferencesUtils {

    private static final String FILE_NAME = "auction";
    /**
     * Null until init runs, and every other method dereferences it.
     */
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void setParam(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value == null) {
            // A null value deletes the key instead of storing anything.
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, Double included, is stored as its toString text, so it must be read
            // back with a String default.
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // later getParam sees the new value.
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    public static <T> T getParam(String key, T defaultValue) {
        Object value;
        if (defaultValue instanceof Integer) {
            value = sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            value = sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            value = sp.getFloat(key, (Float) defaultValue);
        } else {
            // Any default that is not an Integer, Boolean, Long or Float is cast to String. A null
            // default lands here and gives null for a missing key.
            value = sp.getString(key, (String) defaultValue);
        }
        return (T) value;
    }

    public static void clear() {
        // Removes every key in the file.
        sp.edit().clear().apply();
    }
}
