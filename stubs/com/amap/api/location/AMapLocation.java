package com.amap.api.location;

/**
 * Plain stand-in for the AMap location SDK (a device): one fix, with its province and city, or
 * without them when the fix failed.
 */
public class AMapLocation {
    private final String province, city;

    AMapLocation(String province, String city) {
        this.province = province;
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
