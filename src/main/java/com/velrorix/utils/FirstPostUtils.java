package com.velrorix.utils;

import android.content.Context;

import com.velrorix.config.SharedPreferenceValues;

/**
 * The report of an install's first login. This program's server takes no such report; the flag
 * is cleared so that the report is made once.
 */
public class FirstPostUtils {
    public static void sendHttpRequest(Context context, String uid, int type) {
        SharedPreferenceUtils.saveBooleanDate(context, SharedPreferenceValues.FIRST_LOGIN, false);
    }
}
