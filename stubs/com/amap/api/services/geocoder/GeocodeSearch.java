// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.GeocodeSearch: a small working
// replacement that reverse-geocodes from the stand-in place list (see core.Places). The address is
// that of the nearest place: its building name and street address within the query radius, else its
// road only; more than 30 km from every place the address is empty. It goes on the main thread, with
// result code 0, to the listener set when the search was started.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        Places.Place p = Places.nearest(query.getPoint());
        List<RegeocodeRoad> roads = new ArrayList<RegeocodeRoad>();
        RegeocodeAddress address;
        if (p == null || Places.distance(query.getPoint(), p.point) > 30000) {
            address = new RegeocodeAddress("", "", "", "", roads);
        } else {
            boolean near = Places.distance(query.getPoint(), p.point) <= query.radius;
            roads.add(new RegeocodeRoad(p.road));
            address = new RegeocodeAddress(p.province + p.cityName + p.district + (near ? p.address : p.road),
                    p.district, near ? p.name : "", p.cityCode, roads);
        }
        final RegeocodeResult result = new RegeocodeResult(query, address);
        final OnGeocodeSearchListener l = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onRegeocodeSearched(result, 0);
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
