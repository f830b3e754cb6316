package com.im.activitys;

import android.os.Bundle;

import com.velrorix.R;
import com.velrorix.ui.activity.base.TTBaseActivity;

/**
 * The questions and answers (问答): the title bar with its back button.
 */
public class FragmentWdAct extends TTBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("问答");
        setLeftButton(R.drawable.back_default_btn);
    }
}
