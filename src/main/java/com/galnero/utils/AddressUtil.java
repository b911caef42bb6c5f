/*
 * Builds a display label for an address, putting the city name from the location manager singleton
 * before the main address when the address has a usable city code.
 */
package com.galnero.utils;

import android.text.TextUtils;

import com.galnero.entity.AddressInfo;
import com.galnero.methods.MyLocationManager;

/**
 * 地址相关的工具类
 */
public class AddressUtil {

    public static String getFormatAddressInfoSite(AddressInfo addressInfo) {
        String siteName = "";
        if (addressInfo != null && addressInfo.mainAddress != null) {
            siteName = addressInfo.mainAddress;
            // An empty code or "0" skips the lookup, and so does a lookup that finds no name, e.g.
            // city "X" and main "Y" give "X Y", otherwise just "Y".
            if (!TextUtils.isEmpty(addressInfo.cityCode) && !"0".equals(addressInfo.cityCode)) {
                MyLocationManager myLocationManager = MyLocationManager.getInstance();
                String cityName = myLocationManager.getCityCn(addressInfo.cityCode);
                if (!TextUtils.isEmpty(cityName)) {
                    siteName = cityName + " " + addressInfo.mainAddress;
                }
            }
        }
        return siteName;
    }

}
