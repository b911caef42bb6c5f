/*
 * WebView whose three constructors all run the same setup. That setup enables JavaScript, the wide
 * viewport, DOM storage, and database and app-cache paths in app-private directories. It disables
 * zoom and scroll bars, sets the app User-Agent and turns off cache use for loads. Touches take
 * focus, and downloads are sent to other apps through ACTION_VIEW.
 */
package com.galnero.ui.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galnero.GApp;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * 基于 X5 内核的 WebView：开启 JavaScript，使用应用的 User-Agent（GApp.UserAgent）
 */
public class DDBWebView extends WebView {

    public DDBWebView(Context context) {
        super(context);
        initView();
    }

    public DDBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DDBWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // isInEditMode is true in the layout editor preview, where all of this setup is skipped.
        if (isInEditMode()) {
            return;
        }

        WebSettings set = getSettings();
        set.setJavaScriptEnabled(true);
        set.setUseWideViewPort(true);
        set.setLoadWithOverviewMode(true);
        set.setSupportZoom(false); //禁用缩放功能
        set.setLoadsImagesAutomatically(true); //自动加载图片
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        // GApp.UserAgent 已带有应用标识和版本号
        set.setUserAgentString(GApp.UserAgent);
        set.setDomStorageEnabled(true);// 开启DOM storage API
        set.setDatabaseEnabled(true);
        // Context.getDir creates the private directory if it does not exist yet.
        set.setDatabasePath(getContext().getDir("database", Context.MODE_PRIVATE).getPath());
        set.setAppCacheEnabled(true);
        set.setAppCachePath(getContext().getDir("cache", Context.MODE_PRIVATE).getPath());
        set.setSupportMultipleWindows(true);
        // With LOAD_NO_CACHE, pages are fetched from the network rather than from the cache.
        set.setCacheMode(WebSettings.LOAD_NO_CACHE);

        requestFocus();
        requestFocusFromTouch();
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        // Focus is requested on both down and up, and only when it is missing.
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the touch for the web view's own handling.
                return false;
            }
        });
        // Field initialisers run before the constructor body calls initView, so downloadListener
        // is already set despite its later position.
        setDownloadListener(downloadListener);
    }

    // 下载交给外部应用处理
    private DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            // The download URL is handed to whichever app handles ACTION_VIEW. If no app does, the
            // exception is only printed and nothing else happens.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                DDBWebView.this.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    };
}
