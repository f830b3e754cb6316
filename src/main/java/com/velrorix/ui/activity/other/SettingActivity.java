/*
 * Builds the notification settings screen and binds its three check boxes to the stored
 * preferences of the logged-in user. A CheckboxConfigHelper set up on that user's preference store
 * links each box to one setting dimension under the "Global" key.
 */
package com.velrorix.ui.activity.other;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.im.basemng.LoginManager;
import com.velrorix.DB.sp.ConfigurationSp;
import com.velrorix.R;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.ui.helper.CheckboxConfigHelper;

/**
 * The message notification settings of the logged-in user: notifications, their vibration and
 * their sound, which com.im.NotiService follows.
 */
public class SettingActivity extends TTBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing is built when isNeedRestart() reports true.
        if (isNeedRestart()) return;
        // The layout is inflated into topContentView, and the lookups below search within the
        // returned view.
        View view = View.inflate(this, R.layout.activity_notify_setting, topContentView);
        setTitle("消息通知");
        setLeftButton(R.drawable.back_default_btn);
        CheckboxConfigHelper helper = new CheckboxConfigHelper();
        // init comes before initCheckBox so that the boxes read and write this user's store.
        helper.init(LoginManager.getInstance().getUserSp(this));
        helper.initCheckBox((CheckBox) view.findViewById(R.id.cb_notification), "Global", ConfigurationSp.CfgDimension.NOTIFICATION);
        helper.initCheckBox((CheckBox) view.findViewById(R.id.cb_vibration), "Global", ConfigurationSp.CfgDimension.VIBRATION);
        helper.initCheckBox((CheckBox) view.findViewById(R.id.cb_sound), "Global", ConfigurationSp.CfgDimension.SOUND);
    }
}
