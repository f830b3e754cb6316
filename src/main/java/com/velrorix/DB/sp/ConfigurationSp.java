package com.velrorix.DB.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One user's switches: a key ("Global", or a conversation's target id) and a dimension. A set
 * switch (true) turns its feature off; nothing is off until the user says so.
 */
public class ConfigurationSp {
    public enum CfgDimension {
        NOTIFICATION, VIBRATION, SOUND, DESKTOP
    }

    private final SharedPreferences sp;

    private ConfigurationSp(Context context, String uid) {
        sp = context.getApplicationContext().getSharedPreferences("config_" + uid, Context.MODE_PRIVATE);
    }

    public static ConfigurationSp instance(Context context, String uid) {
        return new ConfigurationSp(context, uid);
    }

    public boolean getCfg(String key, CfgDimension dimension) {
        return sp.getBoolean(key + "_" + dimension.name(), false);
    }

    public void setCfg(String key, CfgDimension dimension, boolean value) {
        sp.edit().putBoolean(key + "_" + dimension.name(), value).apply();
    }
}
