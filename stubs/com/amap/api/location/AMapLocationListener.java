package com.amap.api.location;

/**
 * Plain stand-in for the AMap location SDK (a device): receives the fixes of AMapLocationClient.
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
