package com.velrorix.utils;

import android.content.Context;

/**
 * Whether the user may scan codes. This program's server keeps no such switch, so the scan entry
 * stays open and there is nothing to ask.
 */
public class SplashUtils {
    public static void getScanAvailablity(Context context, String uid) {
    }
}
