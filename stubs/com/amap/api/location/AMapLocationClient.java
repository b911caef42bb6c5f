// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationClient, a device: each
// startLocation() delivers one fixed position on the main thread to the listener registered at that
// time, unless the client was stopped first. The position comes from Java system properties
// amap.location.lat, .lng, .citycode, .address, .road and .aoi; the defaults are Shenzhen Civic Centre.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void startLocation() {
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started && listener != null) {
                    listener.onLocationChanged(fixedLocation());
                }
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    public void onDestroy() {
        started = false;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private static AMapLocation fixedLocation() {
        AMapLocation location = new AMapLocation("lbs");
        location.setLatitude(Double.parseDouble(System.getProperty("amap.location.lat", "22.5431")));
        location.setLongitude(Double.parseDouble(System.getProperty("amap.location.lng", "114.0579")));
        location.setTime(System.currentTimeMillis());
        location.cityCode = System.getProperty("amap.location.citycode", "0755");
        location.address = System.getProperty("amap.location.address", "广东省深圳市福田区福中三路");
        location.road = System.getProperty("amap.location.road", "福中三路");
        location.aoiName = System.getProperty("amap.location.aoi", "市民中心");
        return location;
    }
}
