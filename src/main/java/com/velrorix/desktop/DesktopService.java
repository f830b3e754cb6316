/*
 * Runs the desktop float window. startFloatServer starts the service only when overlay drawing is
 * allowed. onStartCommand then adds one 48 dp button at the right edge of the screen, and a tap on
 * it opens MainActivity. onDestroy takes the button away again.
 */
package com.velrorix.desktop;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.velrorix.ui.activity.other.MainActivity;

/**
 * The desktop float window: a small button over other apps that brings the story app back.
 */
public class DesktopService extends Service {
    /**
     * This field is non-null once the button is on screen, which keeps repeated starts from adding
     * a second button.
     */
    private View mFloat;

    /** Starts the float window when the app may draw over other apps. */
    public static void startFloatServer(Context context) {
        // Without the permission the call does nothing at all and returns nothing.
        if (FloatWindowPermissionUtils.checkOverlayPermission(context)) {
            context.startService(new Intent(context, DesktopService.class));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mFloat == null) {
            TextView button = new TextView(this);
            button.setText("剧");
            button.setTextColor(0xFFFFFFFF);
            button.setGravity(Gravity.CENTER);
            button.setBackgroundColor(0xFFFF4F8B);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NEW_TASK is needed because the activity is started from a Service context,
                    // not from an Activity.
                    startActivity(new Intent(DesktopService.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            });
            // Converts 48 dp to pixels; at a density of 2.0 the button is 96 by 96 px.
            int size = (int) (48 * getResources().getDisplayMetrics().density);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(size, size, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(button, lp);
            mFloat = button;
        }
        // After the system kills the service it recreates it, and the new instance adds its button
        // afresh.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the overlay so the button does not stay on screen after the service is gone.
        if (mFloat != null) ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(mFloat);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
