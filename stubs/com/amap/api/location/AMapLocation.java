// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocation: a fix with its city and
// address. The stand-in client only makes successful fixes, so the error code is always 0.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    String cityCode;
    String address;
    String road;
    String aoiName;

    AMapLocation(String provider) {
        super(provider);
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAddress() {
        return address;
    }

    public String getRoad() {
        return road;
    }

    public String getAoiName() {
        return aoiName;
    }

    public int getErrorCode() {
        return 0;
    }
}
