// Stand-in for the AMap search SDK's com.amap.api.services.poisearch.PoiSearch: a small working
// replacement that searches the stand-in place list (see core.Places) instead of the AMap server.
// The page asked for (numbered from 0) goes on the main thread, with result code 0, to the listener
// set when the search was started.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private OnPoiSearchListener listener;
    private SearchBound bound;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        List<PoiItem> all = bound == null
                ? Places.find(query.queryString, query.city, null, 0)
                : Places.find(query.queryString, query.city, bound.centre, bound.radius);
        int from = Math.min(query.pageNum * query.pageSize, all.size());
        int to = Math.min(from + query.pageSize, all.size());
        final PoiResult result = new PoiResult(query, new ArrayList<PoiItem>(all.subList(from, to)));
        final OnPoiSearchListener l = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onPoiSearched(result, 0);
            }
        });
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);
    }

    public static class Query {
        final String queryString;
        final String city;
        int pageNum;
        int pageSize = 20;

        /**
         * The type filter is not applied by the stand-in.
         */
        public Query(String query, String ctgr, String city) {
            this.queryString = query;
            this.city = city;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public String getQueryString() {
            return queryString;
        }
    }

    public static class SearchBound {
        final LatLonPoint centre;
        final int radius;

        public SearchBound(LatLonPoint centre, int radiusInMeters) {
            this.centre = centre;
            this.radius = radiusInMeters;
        }
    }
}
