package com.galnero.network;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import com.amap.api.maps.model.LatLng;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galnero.GApp;
import com.galnero.Global;
import com.galnero.common.data.PrefManager;
import com.galnero.common.network.DownlaodListener;
import com.galnero.common.network.RequestParams;
import com.galnero.common.utils.FileUtil;
import com.galnero.common.utils.LogUtil;
import com.galnero.data.pref.UserPrefManager;
import com.galnero.methods.MyLocationManager;
import com.galnero.network.error.AuthFailureError;
import com.galnero.network.error.BaseError;
import com.galnero.network.error.NetworkError;
import com.galnero.network.error.ParseError;
import com.galnero.network.error.ServerError;
import com.galnero.network.error.TimeoutError;
import com.galnero.network.parser.JsonParser;
import com.galnero.network.parser.ResultData;
import com.galnero.utils.StringUtil;
import com.galnero.utils.ToastUtil;
import com.galnero.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Sends one JSON request through the shared Volley queue. The common parameters go in the query
 * of every request; per-call parameters go in the query for GET and in a form body for POST. The
 * reply envelope {ret, msg, data} is read by the named parser whatever its ret, and the listener
 * gets onSuccess on the main thread; a transport failure or a body that is not an envelope gives
 * onFailure. get and post return the task id that the callbacks carry.
 */
public class HttpContext {

    private static final String KEY_CODE = "ret";
    private static final int TIMEOUT_MS = 15000;
    private static final String BOUNDARY = "----HttpContextBoundary7MA4YWxkTrZu0gW";

    private static final AtomicInteger TASK_ID = new AtomicInteger(0);
    /**
     * Bodies of successful replies by method, URL and per-call parameters; only contexts built
     * with cache on read or write it.
     */
    private static final Map<String, CacheEntry> CACHE = new ConcurrentHashMap<String, CacheEntry>();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private boolean isShowMsgNotice = true;
    private final boolean isCache;
    private final long cacheMillis;

    public HttpContext() {
        this(false, 0);
    }

    public HttpContext(boolean isCache, long cacheMillis) {
        this.isCache = isCache;
        this.cacheMillis = cacheMillis;
    }

    /**
     * When on (the default), a reply whose ret is not 0 also shows its msg as a toast.
     */
    public void setShowMsgNotice(boolean isShowMsgNotice) {
        this.isShowMsgNotice = isShowMsgNotice;
    }

    public int get(String url, UrlHttpListener<String> listener, RequestParams params,
                   Class<? extends JsonParser> parserClass, int token) {
        return get(url, listener, params, parserClass, token, null);
    }

    public int get(String url, UrlHttpListener<String> listener, RequestParams params,
                   Class<? extends JsonParser> parserClass, int token, String tag) {
        Uri.Builder builder = Uri.parse(addCommond(url)).buildUpon();
        for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return send(Request.Method.GET, builder.build().toString(), "GET " + url + getRequestParamsStr(params),
                listener, params, parserClass, token, tag, null);
    }

    public int post(String url, UrlHttpListener<String> listener, RequestParams params,
                    Class<? extends JsonParser> parserClass, int token) {
        return send(Request.Method.POST, addCommond(url), "POST " + url + getRequestParamsStr(params),
                listener, params, parserClass, token, null, null);
    }

    /**
     * multipart/form-data POST: the per-call parameters as fields, then the file as part "file".
     */
    public void uploadFile(String url, File file, RequestParams params, UrlHttpListener<String> listener,
                           Class<? extends JsonParser> parserClass, int token) {
        send(Request.Method.POST, addCommond(url), null, listener, params, parserClass, token, null, file);
    }

    public void download(String url, String target, boolean autoResume, DownlaodListener downlaodListener) {
        new BaseVolleyHttpUtils().download(url, target, autoResume, downlaodListener);
    }

    private int send(int method, String url, String cacheKey, UrlHttpListener<String> listener, RequestParams params,
                     Class<? extends JsonParser> parserClass, int token, String tag, File file) {
        int taskId = TASK_ID.incrementAndGet();
        LogUtil.show("URL REQUEST " + (method == Request.Method.GET ? "get" : "post") + " url=" + url
                + (method == Request.Method.GET ? "" : "------>" + getRequestParamsStr(params)));

        if (isCache && cacheKey != null) {
            CacheEntry entry = CACHE.get(cacheKey);
            if (entry != null && System.currentTimeMillis() - entry.time < cacheMillis) {
                try {
                    final ResultData resultData = parse(entry.body, parserClass);
                    resultData.setExtraObj(params.getExtraObj());
                    MAIN_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            deliver(resultData, listener, taskId, token);
                        }
                    });
                    return taskId;
                } catch (Exception e) {
                    CACHE.remove(cacheKey);
                }
            }
        }

        EnvelopeRequest request = new EnvelopeRequest(method, url, cacheKey, listener, params, parserClass,
                token, taskId, file);
        if (tag != null) {
            request.setTag(tag);
        }
        VolleyManager.newInstance().add(request);
        return taskId;
    }

    private void deliver(ResultData resultData, UrlHttpListener<String> listener, int taskId, int token) {
        if (isShowMsgNotice && !resultData.isSuccess()) {
            ToastUtil.showShort(resultData.getMsg());
        }
        listener.onSuccess(resultData, taskId, token);
    }

    /**
     * The envelope must hold an int ret. A parser that throws fails the reply only when ret is 0;
     * for other codes the parser keeps whatever it read before the exception.
     */
    private static ResultData parse(String body, Class<? extends JsonParser> parserClass) throws Exception {
        JSONObject json = new JSONObject(body);
        int code = json.getInt(KEY_CODE);
        JsonParser parser = null;
        if (parserClass != null) {
            parser = parserClass.newInstance();
            try {
                parser.parser(json);
            } catch (Exception e) {
                if (code == 0) {
                    throw e;
                }
                e.printStackTrace();
            }
        }
        return new ResultData(code, parser, body);
    }

    private static BaseError toBaseError(VolleyError error) {
        if (error instanceof com.android.volley.TimeoutError) {
            return new TimeoutError(error);
        } else if (error instanceof com.android.volley.AuthFailureError) {
            return new AuthFailureError(error);
        } else if (error instanceof com.android.volley.ServerError) {
            return new ServerError(error);
        } else if (error instanceof com.android.volley.NetworkError) {
            return new NetworkError(error);
        } else if (error instanceof com.android.volley.ParseError) {
            return new ParseError(error);
        }
        return new BaseError(error);
    }

    private class EnvelopeRequest extends Request<ResultData> {
        private final String cacheKey;
        private final UrlHttpListener<String> listener;
        private final RequestParams params;
        private final Class<? extends JsonParser> parserClass;
        private final int token;
        private final int taskId;
        private final File file;

        EnvelopeRequest(int method, String url, String cacheKey, UrlHttpListener<String> listener,
                        RequestParams params, Class<? extends JsonParser> parserClass, int token, int taskId,
                        File file) {
            super(method, url, null);
            this.cacheKey = cacheKey;
            this.listener = listener;
            this.params = params;
            this.parserClass = parserClass;
            this.token = token;
            this.taskId = taskId;
            this.file = file;
            setShouldCache(false);
            setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }

        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("User-Agent", GApp.UserAgent);
            return headers;
        }

        @Override
        public String getBodyContentType() {
            if (file != null) {
                return "multipart/form-data; boundary=" + BOUNDARY;
            }
            return super.getBodyContentType();
        }

        @Override
        public byte[] getBody() throws com.android.volley.AuthFailureError {
            try {
                if (file != null) {
                    return multipartBody();
                }
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
                return sb.toString().getBytes("UTF-8");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        private byte[] multipartBody() throws Exception {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
                out.write(("--" + BOUNDARY + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                        + entry.getValue() + "\r\n").getBytes("UTF-8"));
            }
            String type = URLConnection.guessContentTypeFromName(file.getName());
            out.write(("--" + BOUNDARY + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n")
                    .getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            return out.toByteArray();
        }

        @Override
        protected Response<ResultData> parseNetworkResponse(NetworkResponse response) {
            String body;
            try {
                body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                body = new String(response.data);
            }
            LogUtil.show("URL RESPONSE url=" + getUrl() + "------>" + body);
            try {
                ResultData resultData = parse(body, parserClass);
                resultData.setExtraObj(params.getExtraObj());
                if (isCache && cacheKey != null && resultData.isSuccess()) {
                    CACHE.put(cacheKey, new CacheEntry(System.currentTimeMillis(), body));
                }
                return Response.success(resultData, null);
            } catch (Exception e) {
                e.printStackTrace();
                return Response.error(new com.android.volley.ParseError(response));
            }
        }

        @Override
        protected void deliverResponse(ResultData resultData) {
            deliver(resultData, listener, taskId, token);
        }

        @Override
        public void deliverError(VolleyError error) {
            int responseCode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
            LogUtil.show("URL RESPONSE FAIL url=" + getUrl() + "------> error:" + error);
            listener.onFailure(responseCode, error.getMessage(), taskId, token, toBaseError(error));
        }
    }

    private static class CacheEntry {
        final long time;
        final String body;

        CacheEntry(long time, String body) {
            this.time = time;
            this.body = body;
        }
    }

    /**
     * The common parameters of every request; also handed to web pages.
     */
    public static void setFormatParams(RequestParams requestParams) {
        GApp mGApp = GApp.instance();
        requestParams.addParams("version", Utils.getBaseAppVersionName(GApp.instance()));
        if (mGApp.getUserInfo() != null) {
            requestParams.addParams("user_id", mGApp.getUserInfo().userId + "");
            requestParams.addParams("mobile", mGApp.getUserInfo().mobile);
        }
        requestParams.addParams("device_id", Utils.getDeviceId());
        requestParams.addParams("device_uuid", FileUtil.getLocalDeviceIdUUID(GApp.instance().getApplicationContext()));
        requestParams.addParams("login_type", "1");
        requestParams.addParams("device_type", "1");
        requestParams.addParams("source", "1");

        String cityCode = MyLocationManager.getInstance().getCurrentCityCode();
        if (!StringUtil.isEmptyString(cityCode)) {
            requestParams.addParams("city_code", cityCode);
        } else {
            requestParams.addParams("city_code", "0755");
        }

        LatLng ll = MyLocationManager.getInstance().getLastKnowLatLng();
        if (ll == null) {
            ll = new LatLng(0, 0);
        }
        requestParams.addParams("lat", ll.latitude + "");
        requestParams.addParams("lng", ll.longitude + "");

        requestParams.addParams("device_model", Build.MODEL);
        requestParams.addParams("sys_version", Build.VERSION.RELEASE);
        requestParams.addParams("gps_sampling_time", "" + PrefManager.getPrefLong("pref.last.know.time", 0));
        requestParams.addParams("ddb_token", UserPrefManager.getPrefString(Global.PREF_KEY_LOGIN_TOKEN, ""));
        requestParams.addParams("cache_time", System.currentTimeMillis() + "");
        requestParams.addParams("screen", Global.screenWidth + ":" + Global.screenHeight + "|" + Global.density);
    }

    public static String addCommond(String url) {
        RequestParams requestParams = new RequestParams();
        setFormatParams(requestParams);
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : requestParams.getParams().entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.toString();
    }

    /**
     * "&k1=v1&k2=v2", values as given.
     */
    public static String getRequestParamsStr(RequestParams requestParams) {
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : requestParams.getParams().entrySet()) {
            sb.append("&").append(entry.getKey()).append("=").append(entry.getValue());
        }
        return sb.toString();
    }

    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

    /**
     * Stores the common parameters, token included, as the cookie HttpAddress.COOKIE of the URL's
     * host, in the form k1=v1&k2=v2 with encoded values.
     */
    public static void setCookie(String url) {
        RequestParams requestParams = new RequestParams();
        setFormatParams(requestParams);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : requestParams.getParams().entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(Uri.encode(entry.getValue()));
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, HttpAddress.COOKIE + "=" + sb.toString());
        cookieManager.flush();
    }
}
