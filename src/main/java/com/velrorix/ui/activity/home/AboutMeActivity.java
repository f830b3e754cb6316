package com.velrorix.ui.activity.home;

import android.os.Bundle;

import com.velrorix.R;
import com.velrorix.ui.activity.base.TTBaseActivity;

/**
 * About the app: the title bar with its back button.
 */
public class AboutMeActivity extends TTBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("关于我们");
        setLeftButton(R.drawable.back_default_btn);
    }
}
