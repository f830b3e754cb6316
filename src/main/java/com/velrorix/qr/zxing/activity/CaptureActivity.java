package com.velrorix.qr.zxing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velrorix.R;
import com.velrorix.ui.activity.base.TTBaseActivity;

/**
 * The code scanner. The camera is a device that this program's host does not have: the screen
 * says so.
 */
public class CaptureActivity extends TTBaseActivity {
    public static void openSelf(Context context) {
        context.startActivity(new Intent(context, CaptureActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("扫一扫");
        setLeftButton(R.drawable.back_default_btn);
        TextView text = (TextView) View.inflate(this, R.layout.tt_item_text, null);
        text.setText("没有可用的相机");
        topContentView.addView(text);
    }
}
