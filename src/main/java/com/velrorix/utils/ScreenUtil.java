/*
 * Turns dip sizes into pixels with the screen density read when the instance is made.
 */
package com.velrorix.utils;

import android.content.Context;

/**
 * Converts sizes with the screen density.
 */
public class ScreenUtil {
    private final float density;

    private ScreenUtil(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static ScreenUtil instance(Context context) {
        return new ScreenUtil(context);
    }

    /**
     * Rounds to the nearest pixel: at density 1.5, dip2px(3) gives 4.5 + 0.5 = 5.
     */
    public int dip2px(int dip) {
        return (int) (dip * density + 0.5f);
    }
}
