package com.velrorix.rn;

import android.app.Application;

/**
 * Plain stand-in for the React Native engine that the story app hosts (a whole engine, not
 * rebuilt here): no React screen ever runs, so there is nothing to stop.
 */
public class RnInstanceModel {
    private static final RnInstanceModel instance = new RnInstanceModel();

    public static RnInstanceModel getRnInstanceManager(Application application) {
        return instance;
    }

    public void stopReact() {
    }
}
