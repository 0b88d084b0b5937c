/*
 * Wraps one SharedPreferences file in static put and get helpers that choose by the value's boxed
 * type. getInstance must run before any putData or getData, because both read the static sp, which
 * stays null until then.
 */
package com.sx.downlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide preferences, opened once by getInstance (MyApp) and then read and written statically.
 */
public class SharedPreferencesUtil {
    private static SharedPreferencesUtil instance;
    private static SharedPreferences sp;

    public static SharedPreferencesUtil getInstance(Context context, String name) {
        // Every call reopens sp, so a later getInstance with another name switches all static
        // reads and writes to that file; using the application context keeps the preferences from
        // holding an activity.
        sp = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        if (instance == null) instance = new SharedPreferencesUtil();
        return instance;
    }

    /** Stores Integer, Boolean, Long and Float as themselves, anything else as its text; null removes. */
    public static void putData(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value == null) {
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
            // Any other type is stored as text, so a Double 1.5 is saved as "1.5" and must be read
            // back with a String default.
            editor.putString(key, value.toString());
        }
        // apply writes to disk in the background; the new value can be read from memory at once.
        editor.apply();
    }

    /** The stored value typed like defValue (Integer, Boolean, Long, Float or String), else defValue. */
    public static Object getData(String key, Object defValue) {
        // Read a value with a default of the type it was stored as: reading a key saved as Long
        // with an Integer default makes getInt throw ClassCastException.
        if (defValue instanceof Integer) return sp.getInt(key, (Integer) defValue);
        if (defValue instanceof Boolean) return sp.getBoolean(key, (Boolean) defValue);
        if (defValue instanceof Long) return sp.getLong(key, (Long) defValue);
        if (defValue instanceof Float) return sp.getFloat(key, (Float) defValue);
        return sp.getString(key, defValue == null ? null : defValue.toString());
    }
}
