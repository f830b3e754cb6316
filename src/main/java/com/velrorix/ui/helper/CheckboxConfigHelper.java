package com.velrorix.ui.helper;

import android.view.View;
import android.widget.CheckBox;

import com.velrorix.DB.sp.ConfigurationSp;

/**
 * Binds check boxes to a user's switches: a box is checked while its feature is on (its switch
 * not set), and a tap stores the new state.
 */
public class CheckboxConfigHelper {
    private ConfigurationSp mSp;

    public void init(ConfigurationSp sp) {
        mSp = sp;
    }

    public void initCheckBox(final CheckBox box, final String key, final ConfigurationSp.CfgDimension dimension) {
        box.setChecked(!mSp.getCfg(key, dimension));
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSp.setCfg(key, dimension, !box.isChecked());
            }
        });
    }
}
