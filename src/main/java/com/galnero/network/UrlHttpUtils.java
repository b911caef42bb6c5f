/*
 * Supplies the common parameters that every request from this client carries. formatParams reads
 * current app, user, location, device and screen state and adds it all as query-string parameters.
 * setFormatParams plugs it into BaseUrlHttpUtils.send, so both GET and POST requests carry these
 * fields in the query string. addCommond builds the same set and appends it to an arbitrary URL
 * string.
 */
package com.galnero.network;

import android.net.Uri;
import android.os.Build;

import com.amap.api.maps.model.LatLng;
import com.lidroid.xutils.http.RequestParams;
import com.galnero.GApp;
import com.galnero.Global;
import com.galnero.common.data.PrefManager;
import com.galnero.common.network.BaseUrlHttpUtils;
import com.galnero.common.utils.FileUtil;
import com.galnero.data.pref.UserPrefManager;
import com.galnero.methods.MyLocationManager;
import com.galnero.utils.StringUtil;
import com.galnero.utils.Utils;

import org.apache.http.NameValuePair;

public class UrlHttpUtils extends BaseUrlHttpUtils<String>
{

    /**
     * Reads global state on every call, so the values reflect the current login and location at
     * request time.
     */
    public static void formatParams(RequestParams requestParams)
    {
        GApp mGApp = GApp.instance();
        requestParams.addQueryStringParameter("version", Utils.getBaseAppVersionName(GApp.instance()));
        // user_id and mobile are only added when user info exists; otherwise they are left out.
        if (mGApp.getUserInfo() != null)
        {
            requestParams.addQueryStringParameter("user_id", mGApp.getUserInfo().userId + "");
            requestParams.addQueryStringParameter("mobile", mGApp.getUserInfo().mobile);
        }
        requestParams.addQueryStringParameter("device_id", Utils.getDeviceId());
        requestParams.addQueryStringParameter("device_uuid", FileUtil.getLocalDeviceIdUUID(GApp.instance().getApplicationContext()));
        requestParams.addQueryStringParameter("login_type", "1");
        requestParams.addQueryStringParameter("device_type", "1");
        requestParams.addQueryStringParameter("source", "1");

        String cityCode = MyLocationManager.getInstance().getCurrentCityCode();
        // An empty or missing city code falls back to "0755".
        if (!StringUtil.isEmptyString(cityCode)) {
            requestParams.addQueryStringParameter("city_code", cityCode);
        } else {
            requestParams.addQueryStringParameter("city_code", "0755");
        }

        LatLng ll = MyLocationManager.getInstance().getLastKnowLatLng();
        // Without a known position, lat and lng are sent as "0.0".
        if (ll == null) {
            ll = new LatLng(0, 0);
        }
        requestParams.addQueryStringParameter("lat", ll.latitude + "");
        requestParams.addQueryStringParameter("lng", ll.longitude + "");

        requestParams.addQueryStringParameter("device_model", Build.MODEL);
        requestParams.addQueryStringParameter("sys_version", Build.VERSION.RELEASE);
        // Falls back to "0" when no sampling time has been stored.
        requestParams.addQueryStringParameter("gps_sampling_time", "" + PrefManager.getPrefLong("pref.last.know.time", 0));
        requestParams.addQueryStringParameter("ddb_token", UserPrefManager.getPrefString("pref_key_login_token", ""));
        // Current time in milliseconds, so the value changes between calls.
        requestParams.addQueryStringParameter("cache_time", System.currentTimeMillis() + "");
        // Format is width:height|density, e.g. "1080:1920|3.0".
        requestParams.addQueryStringParameter("screen", Global.screenWidth + ":" + Global.screenHeight + "|" + Global.density);

    }

    @Override
    public void setFormatParams(RequestParams requestParams) {
        formatParams(requestParams);
    }

    /**
     * Uri.Builder encodes each value and appends it after any query the URL already has; a name
     * already in the URL is added again rather than replaced.
     */
    public static String addCommond(String url)
    {
        RequestParams requestParams = new RequestParams();
        formatParams(requestParams);
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();

        for (NameValuePair pair : requestParams.getQueryStringParams())
        {
            builder.appendQueryParameter(pair.getName(), pair.getValue());
        }

        return builder.toString();
    }


}
