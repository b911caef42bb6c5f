package com.galnero.network;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * The one Volley request queue of the app, created and started on first use. Requests are sent
 * through HttpURLConnection and are not cached by Volley.
 */
public class VolleyManager {

    private static VolleyManager instance;

    private final RequestQueue requestQueue;

    private VolleyManager() {
        requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    public static synchronized VolleyManager newInstance() {
        if (instance == null) {
            instance = new VolleyManager();
        }
        return instance;
    }

    public <T> Request<T> add(Request<T> request) {
        return requestQueue.add(request);
    }

    /**
     * Cancelled requests get no callback.
     */
    public void cancelAll() {
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    public void cancelByTag(String tag) {
        requestQueue.cancelAll(tag);
    }
}
