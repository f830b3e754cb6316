package com.velrorix.ui.activity.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.im.basemng.LoginManager;
import com.velrorix.ui.helper.ScreenHelper;

/**
 * Base of the story app's screens that lay out their own content: the eye-protection mode.
 */
public class TTBaseNewFragmentActivity extends FragmentActivity {
    protected ScreenHelper mScreenHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginManager.getInstance().initLoginManager(this);
        mScreenHelper = new ScreenHelper(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mScreenHelper.setCurrentMode();
    }
}
