package com.velrorix.ui.activity.chat;

import android.os.Bundle;

import com.velrorix.R;
import com.velrorix.ui.activity.base.TTBaseActivity;

/**
 * The story search (搜索剧集), opened from the messages centre: the title bar with its back
 * button.
 */
public class SearchStoryActivity extends TTBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftButton(R.drawable.back_default_btn);
        setTitle(getString(R.string.search_story));
    }
}
