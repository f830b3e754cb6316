package com.velrorix.ui.helper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.velrorix.utils.SharedPreferenceUtils;

/**
 * The eye-protection mode: a warm, see-through layer over the screen's content. The mode is kept
 * for the whole app; each screen lays or lifts its layer when it comes to the front.
 */
public class ScreenHelper {
    private static final String KEY = "EYE_MODE";
    private final Activity mActivity;

    public ScreenHelper(Activity activity) {
        mActivity = activity;
    }

    /** Whether the eye mode is on. */
    public boolean getScreenMode() {
        return SharedPreferenceUtils.getBooleanDate(mActivity, KEY, false);
    }

    /** Lays or lifts this screen's layer to match the mode, and answers the mode. */
    public boolean setCurrentMode() {
        boolean on = getScreenMode();
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        View layer = content.findViewWithTag(KEY);
        if (on && layer == null) {
            layer = new View(mActivity);
            layer.setTag(KEY);
            layer.setBackgroundColor(0x33FFA000);
            content.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (!on && layer != null) {
            content.removeView(layer);
        }
        return on;
    }

    /** Turns the mode on or off and shows it on the given screen. */
    public void openScreenMode(Activity activity, boolean on) {
        SharedPreferenceUtils.saveBooleanDate(activity, KEY, on);
        new ScreenHelper(activity).setCurrentMode();
    }
}
