/*
 * Static wrappers over one private SharedPreferences file, looked up by name on every call. Each
 * put writes one key with apply, so later reads see it at once while the disk write happens
 * asynchronously. Absent longs also read as -1, and booleans fall back to the caller's default.
 */
package libs.im.com.build.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences. An absent string reads as "", an absent int as -1.
 */
public class AbSharedUtil {
    /**
     * All keys share this one file, so clear wipes every value stored through this class.
     */
    private static final String NAME = "mmloving";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, -1);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, -1);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }
}
