package com.velrorix.utils;

import android.app.Activity;
import android.content.Context;

/**
 * The checks the main screen makes: the server's maintenance notice, the daily login dialog and
 * the reader's level. This program's server has none of these services, so no check finds
 * anything to show.
 */
public class CheckMaintainUtils {
    public void showLoginDialog(Activity activity) {
    }

    public void checkServerStatus(Context context, Runnable onMaintain) {
    }

    public void requestCartoonLevel(Activity activity) {
    }
}
