/*
 * Shows the topic guide screen, whose single "进入广场" item ends the screen with RESULT_OK for the
 * screen that started it.
 */
package com.velrorix.cartoon;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velrorix.R;
import com.velrorix.ui.activity.base.TTBaseActivity;

/**
 * The topic guide: "进入广场" answers RESULT_OK (the main screen opens the square), back answers
 * RESULT_CANCELED.
 */
public class TopicGuideActivity extends TTBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("话题");
        setLeftButton(R.drawable.back_default_btn);
        // The item is inflated without a parent and then added to the base screen's content area.
        TextView go = (TextView) View.inflate(this, R.layout.tt_item_text, null);
        go.setText("进入广场");
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setResult has to come before finish, or the caller would not receive RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        });
        topContentView.addView(go);
    }
}
