package com.galnero.ui.view.safewebview;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * A JavaScript function that a page passed to a bridge method. apply calls it in the page with
 * the given arguments. Unless setPermanent(true) was called before, the page drops the function
 * after the first call and a second apply throws.
 */
public class JsCallback {

    private final WeakReference<WebView> webViewRef;
    private final String injectedName;
    private final int index;
    private boolean isPermanent;
    private boolean couldGoOn = true;

    JsCallback(WebView view, String injectedName, int index) {
        this.webViewRef = new WeakReference<>(view);
        this.injectedName = injectedName;
        this.index = index;
    }

    public void setPermanent(boolean value) {
        isPermanent = value;
    }

    /**
     * Strings are passed as JS strings, numbers and booleans as themselves, null as null and any
     * other object as the string of its toString. May be called from any thread.
     */
    public void apply(Object... args) throws JsCallbackException {
        final WebView view = webViewRef.get();
        if (view == null) {
            throw new JsCallbackException("the WebView of the callback is gone");
        }
        if (!couldGoOn) {
            throw new JsCallbackException("the callback is not permanent and was already called");
        }
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:").append(injectedName).append(".__callback(")
                .append(index).append(',').append(isPermanent);
        for (Object arg : args) {
            sb.append(',');
            if (arg == null) {
                sb.append("null");
            } else if (arg instanceof Number || arg instanceof Boolean) {
                sb.append(arg);
            } else {
                sb.append(JSONObject.quote(String.valueOf(arg)));
            }
        }
        sb.append(");");
        final String js = sb.toString();
        couldGoOn = isPermanent;
        view.post(new Runnable() {
            @Override
            public void run() {
                view.loadUrl(js);
            }
        });
    }

    public static class JsCallbackException extends Exception {
        public JsCallbackException(String msg) {
            super(msg);
        }
    }
}
