package com.velrorix.ui.activity.home;

import android.os.Bundle;

import com.velrorix.R;
import com.velrorix.ui.activity.base.TTBaseActivity;

/**
 * The help: the title bar with its back button.
 */
public class HelpMessageActivity extends TTBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("帮助信息");
        setLeftButton(R.drawable.back_default_btn);
    }
}
