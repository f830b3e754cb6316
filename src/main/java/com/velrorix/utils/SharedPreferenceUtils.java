/*
 * Reads and writes ints, booleans and strings by key in one private preferences file shared by all
 * callers.
 */
package com.velrorix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's flags and small values, in one preferences file.
 */
public class SharedPreferenceUtils {
    /**
     * Opened again on each call; the same file name always gives the same store.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("velrorix", Context.MODE_PRIVATE);
    }

    public static int getIntData(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void saveIntData(Context context, String key, int value) {
        // apply changes the stored value at once and writes it to disk in the background, so a
        // read just after a save sees the new value.
        sp(context).edit().putInt(key, value).apply();
    }

    public static boolean getBooleanDate(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void saveBooleanDate(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static String getStringData(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void saveStringData(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }
}
