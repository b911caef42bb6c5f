/*
 * Sends GET or POST requests over HttpURLConnection and unwraps a JSON envelope into
 * ResultListener callbacks. get and post first pass the URL through HttpContext.addCommond, then
 * call send. send runs the whole exchange on the calling thread: building the query or form body,
 * connecting, reading the reply and closing. It calls exactly one listener method before it
 * returns. The download methods have empty bodies.
 */
package com.galnero.network;

import android.net.Uri;

import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.galnero.GApp;
import com.galnero.common.network.BaseHttp;
import com.galnero.common.network.DownlaodListener;
import com.galnero.common.network.RequestParams;
import com.galnero.common.network.ResultListener;
import com.galnero.common.utils.LogUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class DataPipeHttpURLConnection implements BaseHttp {

    /**
     * Envelope fields: ret is the status code, msg the message, data the payload handed to
     * onSuccess. server_time is declared but never read in send.
     */
    private static final String KEY_CODE = "ret";
    private static final String KEY_MESSAGE = "msg";
    private static final String KEY_RESULT = "data";
    private static final String KEY_SERVER_TIME = "server_time";

    public void get(String url, RequestParams params, ResultListener listener) {
        // Calling send directly skips addCommond, so the URL is used exactly as given.
        String urlGet = HttpContext.addCommond(url);
        send(HttpMethod.GET, urlGet, params, listener);
    }

    public void post(String url, RequestParams params, ResultListener listener) {
        String urlPost = HttpContext.addCommond(url);
        send(HttpMethod.POST, urlPost, params, listener);
    }

    @Override
    public void send(HttpMethod method, String url, RequestParams params, ResultListener listener) {
        HttpURLConnection conn = null;
        InputStream is = null;
        String resultData = "";
        try {
            // For GET, every parameter is appended to the query string through Uri.Builder, which
            // encodes it. No request body is written.
            if (method == HttpMethod.GET) {
                Uri uri = Uri.parse(url);
                Uri.Builder builder = uri.buildUpon();
                for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
                url = builder.build().toString();
            }

            URL urls = new URL(url);
            LogUtil.show("URL REQUEST get url=" + url);

            conn = (HttpURLConnection) urls.openConnection();
            conn.setDoInput(true);
            // Output is enabled only for POST, because only POST writes a body.
            conn.setDoOutput(method == HttpMethod.POST);
            conn.setUseCaches(false);

            if (method == HttpMethod.GET) {
                conn.setRequestMethod("GET");
            } else {
                conn.setRequestMethod("POST");
            }

            conn.setRequestProperty("connection", "Keep-Alive");
            // 5-second connect and read limits. A timeout surfaces as an IOException and is
            // reported with code -3.
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            conn.setRequestProperty("User-Agent", GApp.UserAgent);
            conn.connect();

            // 提交文本
            if (method == HttpMethod.POST) {
                // POST body is built by hand as "&k1=v1&k2=v2", with a leading '&'; keys and
                // values are URL-encoded as UTF-8.
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                StringBuffer sb = new StringBuffer();
                for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
                    sb.append("&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                            .append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
                out.writeBytes(sb.toString());
                out.flush();
                out.close();
            }

            // Only status 200 is read. Any other status is passed to onFailure with the HTTP code
            // and reason phrase.
            if (conn.getResponseCode() == 200) {
                is = conn.getInputStream();
                // The reply is decoded with the platform default charset, and each line is
                // rejoined with "\n".
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader bufferReader = new BufferedReader(isr);

                String inputLine;
                while ((inputLine = bufferReader.readLine()) != null) {
                    resultData += inputLine + "\n";
                }

                // A body that is not a JSON object leaves json null. It is then reported as -1
                // "not json".
                JSONObject json = null;
                try {
                    json = new JSONObject(resultData);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Both ret and msg must be present. A missing data field reaches onSuccess as an
                // empty string, because optString returns "".
                if (json != null && json.has(KEY_CODE) && json.has(KEY_MESSAGE)) {
                    int code = json.optInt(KEY_CODE);
                    String msg = json.optString(KEY_MESSAGE);
                    String data = json.optString(KEY_RESULT);

                    // ret 0 means success. Any other ret goes to onFailure with the server's own
                    // code and message.
                    if (code == 0) {
                        LogUtil.show("URL RESPONSE onSuccess url=" + url + "------>" + data);
                        listener.onSuccess(data);
                    } else {
                        LogUtil.show("URL RESPONSE Fail url=" + url + "------>" + msg);
                        listener.onFailure(code, msg, new VolleyError());
                    }
                } else {
                    listener.onFailure(-1, "not json", new ParseError());
                    LogUtil.show("URL RESPONSE Fail url=" + url + "------>" + resultData);
                }
            } else {
                LogUtil.show("URL RESPONSE Fail url=" + url + "------>" + conn.getResponseMessage());
                listener.onFailure(conn.getResponseCode(), conn.getResponseMessage(), new NetworkError());
            }
        } catch (MalformedURLException e) {
            // Client-side failure codes are negative: -1 for a bad envelope, -2 for a malformed
            // URL (with a null exception) and -3 for I/O errors.
            listener.onFailure(-2, e.toString(), null);
        } catch (IOException e) {
            listener.onFailure(-3, e.toString(), new NetworkError());
        } finally {
            // Runs on every path, so the stream and connection are released whether the request
            // succeeded or failed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public void download(String url, String target, boolean autoResume, DownlaodListener downlaodListener) {

    }

    @Override
    public void download(String url, File target, boolean autoResume, DownlaodListener downlaodListener) {

    }
}
