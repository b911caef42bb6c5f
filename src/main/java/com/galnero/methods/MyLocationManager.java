/*
 * Wraps a single AMap location client. startLocation configures it and routes every fix through
 * MyLocationListener. That listener saves successful coordinates, time and GPS city code to
 * preferences, then forwards the fix to the caller's listener. City names are looked up in a map
 * from code to SortCityInfo, parsed lazily from the asset city_list.txt. A separate, user-set
 * current city code is kept in preferences. destroy releases the client and clears the singleton,
 * so the next getInstance builds a fresh client.
 */
package com.galnero.methods;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.galnero.GApp;
import com.galnero.common.data.PrefManager;
import com.galnero.common.utils.FileUtil;
import com.galnero.entity.SortCityInfo;
import com.galnero.utils.StringUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLocationManager {

    /**
     * Filled by getCityMap on first use and keyed by city code.
     */
    private HashMap<String, SortCityInfo> cityMap = new HashMap<>();

    private AMapLocationClient mAMapLocationClient;

    /**
     * One wrapper is reused across starts. It forwards to at most one caller listener, so a later
     * startLocation replaces the earlier listener.
     */
    private MyLocationListener myLocationListener;

    private static MyLocationManager locManager;

    private MyLocationManager() {
        // Uses the application context, so the singleton holds no reference to an activity.
        mAMapLocationClient = new AMapLocationClient(GApp.instance().getApplicationContext());
        myLocationListener = new MyLocationListener(null);
    }

    public static MyLocationManager getInstance() {
        if (null == locManager) {
            locManager = new MyLocationManager();
        }
        return locManager;
    }

    /**
     * 获取最近一次定位点
     */
    public LatLng getLastKnowLatLng() {
        // With no stored fix, the "0.0" defaults give LatLng(0,0) rather than null. null is
        // returned only when a stored value fails to parse.
        LatLng latLng = null;
        try {
            double lat = Double.valueOf(PrefManager.getPrefString("pref.last.know.lat", "0.0"));
            double lng = Double.valueOf(PrefManager.getPrefString("pref.last.know.lng", "0.0"));
            latLng = new LatLng(lat, lng);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return latLng;
    }

    /**
     * 开启定位
     */
    public void startLocation(AMapLocationListener listener, long interval) {
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否显示详细地址
        mLocationOption.setNeedAddress(true);
        //设置是否单次定位，interval为-1时为单次定位，其它都为持续定位
        mLocationOption.setOnceLocation(interval == -1);

        //设置是否开启wifi扫描，如果设置为false时同时会停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
        mLocationOption.setWifiActiveScan(true);
        //设置是否开启模拟定位，默认为false。
        //只有在使用模拟定位调试功能时才需要开启，其他情况下请关闭，否则可能会对真实定位造成影响。
        //开启模拟定位之后调用location.isFromMockProvider()方法返回true的即为模拟定位。
        mLocationOption.setMockEnable(true);
        mLocationOption.setInterval(interval);
        //给定位客户端对象设置定位参数
        mAMapLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mAMapLocationClient.startLocation();

        // The wrapper is registered after startLocation, and the caller's listener is set on it
        // first, so the first result already reaches that listener.
        myLocationListener.setListener(listener);
        //注册监听
        mAMapLocationClient.setLocationListener(myLocationListener);
    }


    /**
     * Unregisters the wrapper, stops updates and drops whichever caller listener startLocation set
     * last.
     */
    public void stopLocation(AMapLocationListener listener) {
        mAMapLocationClient.unRegisterLocationListener(myLocationListener);
        mAMapLocationClient.stopLocation();
        myLocationListener.listener = null;
    }

    /**
     * 获取当前gps所在城市
     *
     * @return 城市中文名
     */
    public String getGpsCityCn() {
        String cityCn = null;
        String cityCode = getGpsCityCode();
        // getGpsCityCode defaults to "0755". A code missing from the city map falls back to the
        // fixed name 深圳.
        if (getCityMap().containsKey(cityCode)) {
            cityCn = getCityMap().get(cityCode).cityNameCn;
        } else {
            cityCn = "深圳";
        }
        return cityCn;
    }

    public String getGpsCityCode() {
        return PrefManager.getPrefString("pref.key.gps.city.code", "0755");
    }

    /**
     * 设置gps所在城市
     */
    private void setGpsCityCode(String cityCode) {
        PrefManager.setPrefString("pref.key.gps.city.code", cityCode);
    }

    /**
     * 拿到当前应用使用城市名
     *
     * @return cityname
     */
    public String getCurrentCityCn() {
        String cityCode = getCurrentCityCode();
        String cityName = null;
        // Returns null when no current city has been chosen, since its default is null, or when
        // the code is not in the city map.
        if (!StringUtil.isEmptyString(cityCode) && getCityMap().containsKey(cityCode)) {
            cityName = getCityMap().get(cityCode).cityNameCn;
        }
        return cityName;
    }

    /**
     * 根据城市编号获取城市名字
     */
    public String getCityCn(String cityCode) {
        String cityName = null;
        if (!StringUtil.isEmptyString(cityCode) && getCityMap().containsKey(cityCode)) {
            cityName = getCityMap().get(cityCode).cityNameCn;
        }
        return cityName;
    }

    /**
     * 拿到当前应用使用城市
     *
     * @return cityCode
     */
    public String getCurrentCityCode() {
        return PrefManager.getPrefString("pref.key.current.city.code", null);
    }

    /**
     * 设置当前应用使用城市
     *
     * @param currentCity 城市code
     */
    public void setCurrentCityCode(String currentCity) {
        PrefManager.setPrefString("pref.key.current.city.code", currentCity);
    }

    /**
     * 拿到所有的城市
     *
     * @return 城市code到城市信息的map
     */
    public HashMap<String, SortCityInfo> getCityMap() {
        // The map is rebuilt only while empty. A failed or empty parse leaves it empty, so the
        // next call reads the asset again. For a duplicate code, the later entry overwrites the
        // earlier one.
        if (null == cityMap || cityMap.size() == 0) {
            String jsonStrs = FileUtil.getFromAssets(GApp.instance(), "city_list.txt");
            try {
                JSONArray allArrs = new JSONArray(jsonStrs);
                int count = allArrs.length();
                JSONObject sortCityObj;
                for (int i = 0; i < count; i++) {
                    sortCityObj = allArrs.optJSONObject(i);
                    SortCityInfo sortCityInfo = new SortCityInfo();
                    sortCityInfo.cityCode = sortCityObj.optString("code");
                    sortCityInfo.cityNameCn = sortCityObj.optString("city");
                    sortCityInfo.sort = sortCityObj.optString("sort");
                    cityMap.put(sortCityInfo.cityCode, sortCityInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cityMap;
    }

    public SortCityInfo getCityInfoByCode(String cityCode) {
        return getCityMap().get(cityCode);
    }

    public void destroy() {
        mAMapLocationClient.onDestroy();
        // The next getInstance creates a new manager and client. Code still holding this instance
        // holds a destroyed client.
        locManager = null;
    }

    public class MyLocationListener implements AMapLocationListener {
        public AMapLocationListener listener;

        public MyLocationListener(AMapLocationListener listener) {
            this.listener = listener;
        }

        public void setListener(AMapLocationListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Only fixes with error code 0 are saved. The caller's listener receives every result,
            // including failures.
            if (aMapLocation.getErrorCode() == 0) {
                PrefManager.setPrefString("pref.last.know.lat", "" + aMapLocation.getLatitude());
                PrefManager.setPrefString("pref.last.know.lng", "" + aMapLocation.getLongitude());
                // Location time is in milliseconds and is stored in seconds.
                PrefManager.setPrefLong("pref.last.know.time", aMapLocation.getTime() / 1000);
                String cityCode = aMapLocation.getCityCode();
                setGpsCityCode(cityCode);
            }
            //获取定位信息
            if (listener != null) {
                listener.onLocationChanged(aMapLocation);
            }
        }
    }
}
