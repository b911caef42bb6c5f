/*
 * Holds one geographic address and serializes it to a compact JSON string through toString.
 */
package com.galnero.entity;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 具体地理位置
     */
    public String mainAddress;
    /**
     * 描述性的地址
     */
    public String descAddress;

    /**
     * 上下车时间（上车为开始时间，下车为点击车票时间）
     */
    public String startTime;
    public double longitude;
    public double latitude;
    public String aDName;
    /**
     * Both type fields default to 0 when not set.
     */
    public int addressType = 0;
    public int itemType = 0;
    /**
     * 添加期望上下车时间
     */
    public String amPmTime;

    /**
     * cityCode
     */
    public String cityCode;
    /**
     * 精确地址
     */
    public String definiteAddress;

    @Override
    public String toString() {
        // Android's JSONObject removes a key whose value is null, so unset string fields simply
        // don't appear. A NaN or infinite coordinate throws JSONException, which is caught here;
        // keys put before the failure are kept and later ones are lost.
        JSONObject object = new JSONObject();
        try {
            object.put("title", mainAddress);
            object.put("lng", longitude);
            object.put("lat", latitude);
            object.put("address", descAddress);
            object.put("start_time", startTime);
            object.put("city_code", cityCode);
            // ad_name is added only when aDName is non-empty, so an empty string is left out as
            // well as null.
            if (!TextUtils.isEmpty(aDName)) {
                object.put("ad_name", aDName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An object with no entries prints as {}, which is two characters long; in that case an
        // empty string is returned instead.
        return object.toString().length() <= 2 ? "" : object.toString();
    }
}
