/*
 * Thin wrappers over a named private SharedPreferences file, such as P_F_PRI, which is opened by
 * name on each call.
 */
package com.dranodex.clsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferencesUtil {
    private static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String name, String key, boolean defValue) {
        return prefs(context, name).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String name, String key, boolean value) {
        // apply writes to disk in the background but updates memory at once, so a get right after
        // a put already sees the new value.
        prefs(context, name).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String name, String key, String defValue) {
        return prefs(context, name).getString(key, defValue);
    }

    public static void putString(Context context, String name, String key, String value) {
        prefs(context, name).edit().putString(key, value).apply();
    }
}
