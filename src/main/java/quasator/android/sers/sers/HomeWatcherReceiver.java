package quasator.android.sers.sers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Registered while the main tabs live, for ACTION_CLOSE_SYSTEM_DIALOGS: notes when the user
 * leaves the app with the Home or the recent-apps key.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra("reason");
        if ("homekey".equals(reason) || "recentapps".equals(reason)) {
            Log.i("HomeWatcher", reason);
        }
    }
}
