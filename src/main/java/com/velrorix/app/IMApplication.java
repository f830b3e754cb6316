package com.velrorix.app;

import android.app.Application;

/**
 * The Application of the story app when it runs on its own. In this program the Application is
 * quasator.android.sers.sers.MyApplication, so com.im.NotiService shows push messages itself.
 */
public class IMApplication extends Application {
}
