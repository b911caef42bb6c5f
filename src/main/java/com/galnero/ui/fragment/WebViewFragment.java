/*
 * Hosts a web view in a fragment layout that also holds a loading overlay and an error overlay,
 * and switches between them as page-load callbacks arrive. Pages load through loadUrl, which tags
 * http addresses with a version parameter. Links the page follows go through performUrlEvent,
 * which may hand them to a dialer, a mail app, a native screen or another app instead of the web
 * view. A chrome client fires a ready event into the page once progress passes 25 and reports
 * titles, and FixedOnReceivedTitle resends a title from history when none arrived. The fragment
 * also reloads on login events, fetches share data on share events, relays file picks back to the
 * page, and pauses, resumes and destroys the web view with the fragment lifecycle.
 */
package com.galnero.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.common.utils.LogUtil;
import com.galnero.event.LoginEvent;
import com.galnero.event.ShareEvent;
import com.galnero.network.HttpContext;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.network.parser.ShareDataParser;
import com.galnero.ui.base.BaseFragment;
import com.galnero.ui.dialog.ShareDialog;
import com.galnero.ui.view.DDBWebView;
import com.galnero.ui.view.safewebview.InjectedChromeClient;
import com.galnero.utils.SchemeUtil;
import com.galnero.utils.ToastUtil;
import com.galnero.utils.Utils;
import com.galnero.widget.DDBJSScope;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import de.greenrobot.event.EventBus;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewFragment extends BaseFragment implements View.OnClickListener, UrlHttpListener<String> {

    /**
     * Created in initView and set to null by releaseWebViews, which runs from onDetach.
     */
    private DDBWebView web;               //webView
    /**
     * Optional listener for page start, page finish and title; every call site checks it for null
     * first.
     */
    private OnWebViewEvent onWebViewEvent;

    private View loadingLayout;           //加载布局
    /**
     * Frame animation taken from the loading image's drawable. It is started only from
     * showLoadingLayout and stopped whenever the content, no-data or error state is shown.
     */
    private AnimationDrawable loadingAnim;
    private View errorLayout;             //错误布局
    private TextView tvError, tvRetry, tvErrorText;        //错误布局内容
    private ShareDialog shareDialog;

    /**
     * Token passed to getShareData and matched in onSuccess to recognise the share-data response.
     */
    public static final int GET_SHARE_TOKEN = 1;
    private String url;

    protected String mUploadableFileTypes = "*/*";

    /**
     * Pending single-URI file callback. openFileInput answers any earlier pending one with null
     * before replacing it, and onActivityResult clears it after delivering a result.
     */
    protected ValueCallback<Uri> mFileUploadCallbackFirst;
    /**
     * Pending multi-URI file callback; onActivityResult uses it only when the single-URI callback
     * is null.
     */
    protected ValueCallback<Uri[]> mFileUploadCallbackSecond;
    /**
     * Request code for the picker; onActivityResult ignores results that carry any other code.
     */
    protected int mRequestCodeFilePicker = REQUEST_CODE_FILE_PICKER;

    private static final int REQUEST_CODE_FILE_PICKER = 2;
    /**
     * Created in initView before findView, because initWebView, called from findView, hands it the
     * chrome client.
     */
    private FixedOnReceivedTitle mFixedOnReceivedTitle;

    /**
     * 页面加载完成时若未收到标题回调，则从历史记录中取出当前页标题补发
     */
    private static class FixedOnReceivedTitle {
        /**
         * Client whose onReceivedTitle receives the fallback title; set from initWebView.
         */
        private WebChromeClient mWebChromeClient;

        /**
         * True once a real title callback has arrived for the current page; reset at page start
         * and checked at page finish.
         */
        private boolean mIsOnReceivedTitle;

        public void setWebChromeClient(WebChromeClient webChromeClient) {
            mWebChromeClient = webChromeClient;
        }

        public void onPageStarted() {
            mIsOnReceivedTitle = false;
        }

        /**
         * Resends a title only when none arrived since the last onPageStarted. The history must be
         * non-empty, and the current index must be non-negative with a non-null item. Example:
         * with 3 entries and current index 2, item 2's title goes to the client's onReceivedTitle,
         * which notifies the listener and sets the flag.
         */
        public void onPageFinished(WebView view) {
            if (!mIsOnReceivedTitle && mWebChromeClient != null) {
                WebBackForwardList backForwardList = null;
                try {
                    // A NullPointerException here leaves the list null, so the fallback is skipped
                    // for this page.
                    backForwardList = view.copyBackForwardList();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                if (backForwardList != null && backForwardList.getSize() > 0) {
                    if (backForwardList.getCurrentIndex() >= 0
                            && backForwardList.getItemAtIndex(backForwardList.getCurrentIndex()) != null) {
                        String title = backForwardList.getItemAtIndex(backForwardList.getCurrentIndex()).getTitle();
                        mWebChromeClient.onReceivedTitle(view, title);
                    }
                }
            }
        }

        public void onReceivedTitle() {
            mIsOnReceivedTitle = true;
        }
    }

    /**
     * 获取WebViewFragment实例
     *
     * @param url 根据此地址加载网页
     */
    public static WebViewFragment newInstance(String url) {
        // Stored under "url", the key initView reads back.
        Bundle args = new Bundle();
        args.putString("url", url);
        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(args);
        return webViewFragment;
    }

    @Override
    protected View initView(LayoutInflater inflater) {

        // When there are no arguments, url keeps whatever setUrl stored, or null.
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("url")) {
            url = arguments.getString("url");
        }
        // Inflated with a null root. The web view is created in code and added at index 0, so the
        // overlays that come later in the group are drawn above it.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_webview, null);
        web = new DDBWebView(getActivity());
        mFixedOnReceivedTitle = new FixedOnReceivedTitle();
        view.addView(web, 0);
        findView(view);
        // Registered here and unregistered in onDestroy; the onEvent methods below receive
        // LoginEvent and ShareEvent.
        EventBus.getDefault().register(this);

        return view;
    }

    /**
     * 查找布局，初始化webview
     *
     * @param view 根布局
     */
    private void findView(View view) {

        //加载视图
        loadingLayout = view.findViewById(R.id.loadingLayout);
        // The layout's image drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        ImageView loadingImageView = (ImageView) loadingLayout.findViewById(R.id.loadingImageView);
        loadingAnim = (AnimationDrawable) loadingImageView.getDrawable();
        //错误视图
        errorLayout = view.findViewById(R.id.errorLayout);
        tvError = (TextView) errorLayout.findViewById(R.id.errorTextView);
        tvRetry = (TextView) errorLayout.findViewById(R.id.retryBtn);
        // The retry button is the only view routed to onClick.
        tvRetry.setOnClickListener(this);
        //内容视图
        initWebView();
        // Loads only if a URL came from the arguments or from setUrl before the view was built;
        // otherwise the caller loads one later through loadUrl.
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    /**
     * 设置URL
     */
    public void setUrl(String url) {
        // Takes effect only if called before initView, which loads it. An argument URL present at
        // that point overwrites it.
        this.url = url;
    }

    @Override
    protected void initData() {
    }

    /**
     * 通过URL加载网页
     */
    public void loadUrl(String url) {
        // Any string starting with "http", https included, gets ADTAG through formatUrl; other
        // schemes load unchanged. The field stores the formatted form.
        if (url.startsWith("http")) {
            this.url = formatUrl(url);
        } else {
            this.url = url;
        }
        web.loadUrl(this.url);
    }

    /**
     * 获取WebView当前网页的URL
     *
     * @return 当前网页的URL
     */
    public String getUrl() {
        // Reads the web view's current address, which can differ from the url field after
        // redirects or in-page navigation.
        return web.getUrl();
    }


    /**
     * 设置错误页的提示语句
     *
     * @param noData 可传入null
     */
    public void setErrorLayoutTextView(String noData) {
        // A null text clears the message view.
        tvError.setText(noData);
    }

    /**
     * 设置无数据页面的提示语句
     *
     * @param noData 可传入null
     */
    public void setNoDataLayoutTextView(String noData) {
        tvError.setText(noData);
    }

    /**
     * 初始化webview，添加点击事件拦截等
     */
    private void initWebView() {
        // This client routes followed links to performUrlEvent and drives the overlays.
        web.setWebViewClient(new DDBWebViewClient());

        // The name "DDBApp" and DDBJSScope are passed to InjectedChromeClient.
        CustomChromeClient customChromeClient = new CustomChromeClient("DDBApp", DDBJSScope.class);
        web.setWebChromeClient(customChromeClient);
        // The same instance is shared, so fallback titles pass through
        // CustomChromeClient.onReceivedTitle and reach the listener.
        mFixedOnReceivedTitle.setWebChromeClient(customChromeClient);
    }

    public boolean performUrlEvent(String url) {
        Uri uri = Uri.parse(url);
        boolean processResult = true;
        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(intent);
        } else if (MailTo.isMailTo(url)) {
            // Exceptions from starting the mail intent are printed, and the method still returns
            // true.
            try {
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (URLUtil.isNetworkUrl(url)) {
            // Only the exact value "false" keeps the page in the web view. Any other value, or no
            // value, lets SchemeUtil decide and return the result.
            String useNativePage = uri.getQueryParameter("use_native_page");
            if (!TextUtils.isEmpty(useNativePage) && "false".equals(useNativePage)) {
                processResult = false;
            } else {
                processResult = SchemeUtil.startActivityByUrl(getActivity(), uri);
            }
        } else {
            // For other schemes, it first tries any app that can view the raw URI.
            PackageManager packageManager = getActivity().getPackageManager();
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent);
            } else {
                // intent: URIs are parsed into an Intent. Adding BROWSABLE and clearing the
                // component and selector limits the target to activities that accept browsable
                // links.
                if (url.startsWith("intent:")) {
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(intent);
                            // processResult is still true here.
                            return processResult;
                        }
                    } catch (URISyntaxException e) {

                    }
                }
                // Reached when nothing resolves, including a parse failure; false lets the web
                // view try the URL itself.
                processResult = false;
            }
        }
        return processResult;

    }

    public void setOnWebViewEventListener(OnWebViewEvent onWebViewEvent) {
        this.onWebViewEvent = onWebViewEvent;
    }

    /**
     * 网页加载事件回调
     */
    public interface OnWebViewEvent {
        /**
         * Called with view.getUrl(), not with the url argument of the callback.
         */
        void onPageFinished(WebView view, String url);

        void onWebLoadingStart(String url);

        /**
         * Called for real titles and for fallback titles from FixedOnReceivedTitle.
         */
        void onReceivedTitle(WebView view, String title);
    }

    /**
     * 显示加载完成的主布局
     */
    public void showContentLayout() {
        // Hides both overlays so the web view beneath shows; runs on every onPageFinished.
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        loadingAnim.stop();
    }

    /**
     * 显示加载布局
     */
    public void showLoadingLayout() {
        loadingLayout.setVisibility(View.VISIBLE);
        // The start is posted to the layout's queue, so it runs after the visibility change is
        // processed.
        loadingLayout.post(new Runnable() {
            @Override
            public void run() {
                loadingAnim.start();
            }
        });
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * 显示网页无数据布局。
     */
    public void showNoDataLayout(String noData) {
        errorLayout.setVisibility(View.VISIBLE);
        // The no-data state hides the retry button, while showErrorLayout shows it.
        tvRetry.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        loadingAnim.stop();
        // A null or empty text keeps the last message.
        if (!TextUtils.isEmpty(noData)) {
            tvError.setText(noData);
        }
    }

    /**
     * 显示网页异常布局。当页面加载发生异常，或页面出现逻辑错误时候，显示此异常布局。
     */
    public void showErrorLayout(String noData) {
        errorLayout.setVisibility(View.VISIBLE);
        tvRetry.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        loadingAnim.stop();
        if (!TextUtils.isEmpty(noData)) {
            tvError.setText(noData);
        }
    }

    /**
     * 显示默认的网页异常布局。
     */
    public void showErrorLayout() {
        // Passing null keeps the current message text.
        showErrorLayout(null);
    }

    /**
     * 为http地址追加ADTAG参数（已包含时不处理）
     */
    private String formatUrl(String url) {
        // Any "ADTAG" substring, even in the path, skips tagging. Example: version name "3.2.1"
        // becomes "android.passenger.3_2_1" and is appended as the ADTAG query parameter.
        if (!url.contains("ADTAG")) {
            String version = Utils.getVersionName(getContext()).replace(".", "_");
            Uri uri = Uri.parse(url);
            url = uri.buildUpon().appendQueryParameter("ADTAG", "android.passenger." + version).toString();
        }
        return url;
    }

    /**
     * 网页加载监听
     */
    public class DDBWebViewClient extends WebViewClient {
        //拦截链接，交给performUrlEvent处理
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // When detached, it returns false and lets the web view load the URL, because
            // performUrlEvent needs the activity.
            if (getActivity() == null) {
                return false;
            }
            return performUrlEvent(url);
        }

        //当网页加载完成时的监听
        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.show("webview", "onPageFinished-URL=" + url);
            showContentLayout();
            if (onWebViewEvent != null) {
                onWebViewEvent.onPageFinished(view, view.getUrl());
            }
            // The title fallback runs after the listener has been notified of the finish.
            mFixedOnReceivedTitle.onPageFinished(view);
            super.onPageFinished(view, url);
        }

        //当网页开始加载时的监听
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtil.show("webview", "onPageStarted-URL=" + url);
            if (onWebViewEvent != null) {
                onWebViewEvent.onWebLoadingStart(view.getUrl());
            }
            // Resets the title flag so the fallback is judged per page.
            mFixedOnReceivedTitle.onPageStarted();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtil.show("webview", "onReceivedError-URL=" + failingUrl);
            // Shows the error state with the retry button; the message stays as last set.
            showErrorLayout();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Cancelling stops the page load. No overlay is changed for this case.
            sslErrorHandler.cancel();
            LogUtil.show("webview", "onReceivedSslError-URL=" + webView.getUrl());
        }
    }

    public class CustomChromeClient extends InjectedChromeClient {
        /**
         * True once the ready event has fired for the current load; progress at or below 25 resets
         * it.
         */
        boolean mIsInjectedJS;

        public CustomChromeClient(String injectedName, Class injectedCls) {
            super(injectedName, injectedCls);
            mIsInjectedJS = false;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            LogUtil.show("webview", "onProgressChanged inject js interface completely on progress " + newProgress);
            // Example: progress 10, 60, 100 fires the event only at 60; a reload that reports 10
            // again re-arms it.
            if (newProgress <= 25) {
                mIsInjectedJS = false;
            } else if (!mIsInjectedJS) {
                mIsInjectedJS = true;
                // Dispatches a non-bubbling, non-cancelable DDBAppReady event on the page's
                // document.
                view.loadUrl("javascript:document.dispatchEvent(new Event('DDBAppReady', {" +
                        "'bubbles':false, " +
                        "'cancelable':false" +
                        "}))");
            }
        }

        //设置Title
        @Override
        public void onReceivedTitle(WebView view, String title) {
            LogUtil.show("webview", "onReceivedTitle-URL=" + title);
            if (onWebViewEvent != null) {
                onWebViewEvent.onReceivedTitle(view, title);
            }
            // Marks the title as received so onPageFinished does not resend it.
            mFixedOnReceivedTitle.onReceivedTitle();

        }

        /**
         * These overloads chain to the three-argument form. The accept type and capture are not
         * used; the picker uses mUploadableFileTypes.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooser(uploadMsg, acceptType, null);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // Passes only the single-URI callback; the multi-URI slot is set to null.
            WebViewFragment.this.openFileInput(uploadMsg, null);
        }

    }

    /**
     * @return 是否返回上一页成功（是否可以返回上一页）
     */
    public boolean onBackPressed() {
        // Returns false when there is no history, so the host can handle back itself.
        boolean result = false;
        if (web.canGoBack()) {
            result = true;
            web.goBack();
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retryBtn:
                onRetryClick();
                break;
        }
    }

    /**
     * 网页加载错误，重新加载网页。
     */
    public void onRetryClick() {
        // The loading overlay stays until onPageFinished hides it or onReceivedError shows the
        // error state again.
        showLoadingLayout();
        //刷新页面重新加载网页
        web.reload();
    }

    @Override
    public void onDetach() {
        // Releases the web view before super.onDetach.
        releaseWebViews();
        super.onDetach();
    }

    /**
     * Synchronized and null-guarded, so a second call does nothing.
     */
    public synchronized void releaseWebViews() {
        if (web != null) {
            try {
                web.removeAllViews();

                // The web view is detached from its parent before destroy; an
                // IllegalArgumentException from these steps is swallowed.
                if (web.getParent() != null) {
                    ((ViewGroup) web.getParent()).removeView(web);
                }
                web.setTag(null);
                web.destroy();
            } catch (IllegalArgumentException e) {
            }
            // Cleared even if an exception was swallowed.
            web = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.show("webview", "onResume" + url);

        if (Build.VERSION.SDK_INT >= 11) {
            web.onResume();
        }
        // Exceptions from the timer calls are printed and ignored.
        try {
            web.resumeTimers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= 11) {
            web.onPause();
        }
        try {
            web.pauseTimers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(LoginEvent loginEvent) {
        // setCookie runs before reload, so the reloaded request comes after it.
        HttpContext.setCookie("http://www.shuttle.example");
        web.reload();
    }

    public void onEvent(ShareEvent shareEvent) {
        // The dialog is closed by dismissDialog in onSuccess or onFailure.
        showProgressDialog("请耐心等待..");
        // The response arrives at onSuccess or onFailure with the token GET_SHARE_TOKEN.
        UrlHttpManager.getInstance().getShareData(this, shareEvent.type, shareEvent.shareTarget, null, GET_SHARE_TOKEN);
    }

    /**
     * Builds a share dialog from raw JSON, closing any open one first. Empty JSON or a parse error
     * shows a toast, and no new dialog is built.
     */
    public void shareDialog(String json) {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        if (!TextUtils.isEmpty(json)) {
            ShareDataParser parser = new ShareDataParser();
            try {
                parser.parserSharelJson(new JSONObject(json));
                shareDialog = new ShareDialog(getActivity(), parser.shareTitle, parser.shareChannelList, null);
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showShort("json解析异常");
            }
        } else {
            ToastUtil.showShort("json数据为空");
        }
    }

    @SuppressLint("NewApi")
    protected void openFileInput(final ValueCallback<Uri> fileUploadCallbackFirst, final ValueCallback<Uri[]> fileUploadCallbackSecond) {
        // An earlier pending callback gets null so that request completes before the new one
        // replaces it.
        if (mFileUploadCallbackFirst != null) {
            mFileUploadCallbackFirst.onReceiveValue(null);
        }
        mFileUploadCallbackFirst = fileUploadCallbackFirst;

        if (mFileUploadCallbackSecond != null) {
            mFileUploadCallbackSecond.onReceiveValue(null);
        }
        mFileUploadCallbackSecond = fileUploadCallbackSecond;


        // GET_CONTENT with CATEGORY_OPENABLE limits the chooser to content that can be opened as a
        // stream.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(mUploadableFileTypes);

        if (this != null) {
            // The result comes back to onActivityResult under mRequestCodeFilePicker.
            this.startActivityForResult(Intent.createChooser(i, "选择"), mRequestCodeFilePicker);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == mRequestCodeFilePicker) {
            if (resultCode == Activity.RESULT_OK) {
                // With RESULT_OK but null data, nothing is delivered and the callbacks stay
                // pending until the next openFileInput answers them with null.
                if (data != null) {
                    if (mFileUploadCallbackFirst != null) {
                        // The single-URI callback wins when both are set.
                        mFileUploadCallbackFirst.onReceiveValue(data.getData());
                        mFileUploadCallbackFirst = null;
                    } else if (mFileUploadCallbackSecond != null) {
                        Uri[] dataUris;
                        try {
                            // A parse failure delivers a null array.
                            dataUris = new Uri[]{Uri.parse(data.getDataString())};
                        } catch (Exception e) {
                            dataUris = null;
                        }

                        mFileUploadCallbackSecond.onReceiveValue(dataUris);
                        mFileUploadCallbackSecond = null;
                    }
                }
            } else {
                // On cancel or any other result code, the pending callback gets null.
                if (mFileUploadCallbackFirst != null) {
                    mFileUploadCallbackFirst.onReceiveValue(null);
                    mFileUploadCallbackFirst = null;
                } else if (mFileUploadCallbackSecond != null) {
                    mFileUploadCallbackSecond.onReceiveValue(null);
                    mFileUploadCallbackSecond = null;
                }
            }
        }
    }

    @Override
    public void onSuccess(ResultData resultData, int responseCode, int token) {
        // A response that arrives after the fragment is detached is dropped, and the progress
        // dialog is left as is.
        if (getActivity() == null) {
            return;
        }
        switch (token) {
            case GET_SHARE_TOKEN:
                dismissDialog();
                // A failed result changes no dialog and shows no toast.
                if (resultData.isSuccess()) {
                    ShareDataParser shareDataParser = (ShareDataParser) resultData.inflater();
                    if (shareDataParser != null) {
                        if (shareDialog != null && shareDialog.isShowing()) {
                            shareDialog.dismiss();
                        }
                        // Replaces any showing dialog with one built from the parsed title and
                        // channel list.
                        shareDialog = new ShareDialog(getActivity(), shareDataParser.shareTitle, shareDataParser.shareChannelList, null);
                    }
                }
                break;
        }
    }

    @Override
    public void onFailure(int errorType, String errorMessage, int responseCode, int token, BaseError baseError) {
        // Every failure, for any token, closes the progress dialog and shows a generic
        // network-error toast.
        dismissDialog();
        ToastUtil.showShort("网络错误");
    }
}
