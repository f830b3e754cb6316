package com.velrorix.ui.activity.other;

import android.os.Bundle;

import com.velrorix.R;
import com.velrorix.ui.activity.base.TTBaseActivity;

/**
 * The story search: the title bar with its back button.
 */
public class StoryListSearchActivity extends TTBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("搜索");
        setLeftButton(R.drawable.back_default_btn);
    }
}
