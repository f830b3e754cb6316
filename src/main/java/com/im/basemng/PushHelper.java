package com.im.basemng;

import android.content.Context;

/**
 * The device's registration with the push service. This program has no push service (server
 * pushes come through the IM connection), so there is no registration to undo.
 */
public class PushHelper {
    public static void sendPushUnregister(Context context, String uid) {
    }
}
