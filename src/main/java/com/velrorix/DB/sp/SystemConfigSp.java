/*
 * Keeps the app's system settings in one shared preference file, "system_config", through a single
 * instance. init must store the preferences before any getter or setter runs. Each setting is
 * keyed by its dimension's name, so an int and a string setting for the same dimension would share
 * one key.
 */
package com.velrorix.DB.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's system settings, shared by all users; init(Context) comes first.
 */
public class SystemConfigSp {
    public enum SysCfgDimension {
        SQUARE_GUIDE, DAY_CLEARLIST, DATA_SHARE
    }

    /**
     * Built eagerly; sp stays null until init runs.
     */
    private static final SystemConfigSp instance = new SystemConfigSp();
    private SharedPreferences sp;

    public static SystemConfigSp instance() {
        return instance;
    }

    /**
     * The application context is used so the preferences never hold on to an Activity; a second
     * init simply replaces sp.
     */
    public void init(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("system_config", Context.MODE_PRIVATE);
    }

    public int getIntConfig(SysCfgDimension dimension) {
        // An unset dimension reads as 0.
        return sp.getInt(dimension.name(), 0);
    }

    public void setIntConfig(SysCfgDimension dimension, int value) {
        sp.edit().putInt(dimension.name(), value).apply();
    }

    public String getStrConfig(SysCfgDimension dimension) {
        // An unset dimension reads as "".
        return sp.getString(dimension.name(), "");
    }

    public void setStrConfig(SysCfgDimension dimension, String value) {
        sp.edit().putString(dimension.name(), value).apply();
    }
}
