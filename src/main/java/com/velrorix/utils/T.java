/*
 * Shows toasts from a text or a string resource with a given duration.
 */
package com.velrorix.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts.
 */
public class T {
    public static void showShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }

    /**
     * resId must be a string resource; the duration is Toast.LENGTH_SHORT or LENGTH_LONG.
     */
    public static void show(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }
}
