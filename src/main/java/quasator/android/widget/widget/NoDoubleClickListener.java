package quasator.android.widget.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a second click within a second of the one before.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    private static final int MIN_CLICK_DELAY = 1000;
    private long mLastClick = -MIN_CLICK_DELAY;

    public abstract void onNoDoubleClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - mLastClick >= MIN_CLICK_DELAY) {
            mLastClick = now;
            onNoDoubleClick(v);
        }
    }
}
