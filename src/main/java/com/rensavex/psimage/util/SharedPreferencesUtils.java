/*
 * Wraps one private SharedPreferences file. The overloads choose the typed getter or setter from
 * the type of the default or of the value given. Writes use apply, so they reach memory at once
 * and disk later.
 */
package com.rensavex.psimage.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Reads and writes one SharedPreferences file by key, typed by the default or the value given. */
public class SharedPreferencesUtils {
    /**
     * The file is opened once per instance, and every call on this instance reads or writes it.
     */
    private final SharedPreferences sp;

    public SharedPreferencesUtils(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getValue(String key, String def) {
        return sp.getString(key, def);
    }

    public long getValue(String key, long def) {
        // Reading a key with a different type than it was stored with makes the typed getter throw
        // ClassCastException, for example an int written and then read as a long.
        return sp.getLong(key, def);
    }

    public int getValue(String key, int def) {
        return sp.getInt(key, def);
    }

    public boolean getValue(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public void putValue(String key, String value) {
        // apply returns before the disk write, but later reads through this file already see the
        // new value.
        sp.edit().putString(key, value).apply();
    }

    public void putValue(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public void putValue(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void putValue(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
