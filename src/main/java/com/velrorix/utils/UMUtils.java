package com.velrorix.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Click events for the analytics service.
 */
public class UMUtils {
    public static void markClickEvent(Context context, String event) {
        MobclickAgent.onEvent(context, event);
    }
}
