package com.velrorix.ui.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.im.basemng.LoginManager;
import com.velrorix.R;
import com.velrorix.ui.activity.other.LoginMobileActivity;

/**
 * Base of the story app's screens with a title bar: the left button (back), the title and
 * topContentView, where the screen puts its content. Started itself with the extra "title", it is
 * the plain screen of that title.
 */
public class TTBaseActivity extends TTBaseNewFragmentActivity {
    protected ViewGroup topContentView;
    private TextView mTitle;
    private ImageView mLeftButton;
    private boolean mNeedRestart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_base);
        topContentView = (ViewGroup) findViewById(R.id.base_content);
        mTitle = (TextView) findViewById(R.id.base_title);
        mLeftButton = (ImageView) findViewById(R.id.left_btn);
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Restored after the process was gone and nobody is logged in: back to the login.
        mNeedRestart = savedInstanceState != null && !LoginManager.getInstance().isLogined(this);
        if (mNeedRestart) {
            startActivity(new Intent(this, LoginMobileActivity.class));
            finish();
        } else if (getIntent().hasExtra("title")) {
            setTitle(getIntent().getStringExtra("title"));
            setLeftButton(R.drawable.back_default_btn);
        }
    }

    protected boolean isNeedRestart() {
        return mNeedRestart;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setLeftButton(int resId) {
        mLeftButton.setImageResource(resId);
        mLeftButton.setVisibility(View.VISIBLE);
    }
}
