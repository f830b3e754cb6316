package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Plain stand-in for the AMap location SDK (a device): startLocation reports one fix to the
 * listener on the main thread, with the province and city of the settings location.province and
 * location.city, or a failed fix without them when they are not set.
 */
public class AMapLocationClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        main.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(new AMapLocation(System.getProperty("location.province"), System.getProperty("location.city")));
                }
            }
        });
    }

    public void stopLocation() {
        main.removeCallbacksAndMessages(null);
    }
}
