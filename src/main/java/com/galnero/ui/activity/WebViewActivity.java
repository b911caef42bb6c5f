/*
 * Hosts a WebViewFragment that loads a URL from the launch intent and wraps it in a native title
 * bar. Pages can change that bar's back text, right-hand button, share icon and visibility by
 * posting EventBus events. onCreate reads the intent, builds the views, hands the URL to the
 * fragment and registers for events. Each time the fragment reports a page starting to load,
 * initStart resets the buttons and callbacks the previous page set. Back and right-button taps go
 * first to a JavaScript callback registered by the page, falling back to fragment history or a
 * share dialog. The static starters add common parameters to URLs on two listed domains before
 * launching.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galnero.R;
import com.galnero.event.RefreshPayStateChangeEvent;
import com.galnero.event.SetNaLeftButtonEvent;
import com.galnero.event.SetNavRightButton;
import com.galnero.event.SetTitleLayoutEvent;
import com.galnero.event.ShowShareMenuEvent;
import com.galnero.network.HttpContext;
import com.galnero.third.share.QQShareUtil;
import com.galnero.ui.base.BaseFragment;
import com.galnero.ui.fragment.WebViewFragment;
import com.galnero.ui.view.safewebview.JsCallback;
import com.galnero.utils.AndroidBug5497Workaround;
import com.galnero.utils.ScreenUtil;
import com.galnero.utils.ToastUtil;
import com.tencent.smtt.sdk.WebView;
import com.tencent.tauth.Tencent;
import com.zhy.changeskin.SkinManager;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;

public class WebViewActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Set by SetNaLeftButtonEvent; while non-null, onBackPressed applies it instead of going back
     * or finishing. Cleared in initStart at each page load start.
     */
    public JsCallback mLeftJsCallback;
    /**
     * Set by SetNavRightButton, after the icon loads or at once for a text button; it takes
     * precedence over mShareJson when the share icon or text is tapped.
     */
    public JsCallback mRightJsCallback;
    /**
     * JSON from ShowShareMenuEvent, passed to the fragment's share dialog on a share tap when no
     * right callback is set.
     */
    public String mShareJson;
    /**
     * Extra keys read in onCreate; WelcomeActivity writes the same keys as literal strings, so the
     * values must stay in step.
     */
    protected static final String KEY_URL = "url";
    protected static final String KEY_TITLE = "title";
    protected static final String KEY_BACK_TO_MAIN = "back_to_main";
    public TextView tvBack, tvShare, tvTitle, tvBackHome;
    public ImageView ivShare;
    protected String title = "";
    protected String url = null;
    public WebViewFragment webviewFragment;
    private View titleLayout;
    private View addTitle;
    /**
     * From the KEY_BACK_TO_MAIN extra; makes finish open MainActivity first. Only the
     * four-argument starter can set it true.
     */
    private boolean mIsBackToMain = false;
    private boolean isPaused;
    /**
     * URL main parts (see getUrlMainPart; null can be one of them) of pages that asked for the
     * title bar to be hidden; filled and emptied by SetTitleLayoutEvent and checked at each page
     * load start.
     */
    private HashSet<String> titleHideSet = new HashSet<String>();
    private LinearLayout webRoot;
    //本次支付是否是退款后支付
    private boolean isRefreshLastPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context's WindowManager is handed to the WebView internals here and
        // replaced with null in onDestroy.
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        setConfigCallback(wm);
        Intent intent = getIntent();
        url = intent.getStringExtra(KEY_URL);
        title = intent.getStringExtra(KEY_TITLE);
        mIsBackToMain = intent.getBooleanExtra(KEY_BACK_TO_MAIN, false);
        // initView must run before initData, which uses webviewFragment and tvTitle found there.
        // If initData finishes the activity, the registrations below still happen and are undone
        // in onDestroy.
        initView();
        initData();
        EventBus.getDefault().register(this);
        SkinManager.getInstance().register(this);
    }

    private void initView() {
        setContentView(R.layout.activity_webview);
        AndroidBug5497Workaround.assistActivity(this);
        // The layout must supply a fragment with this tag; initData calls it directly.
        webviewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentByTag("webviewFragment");
        tvTitle = (TextView) findViewById(R.id.webviewTitleTextView);
        ivShare = (ImageView) findViewById(R.id.ivShare);
        titleLayout = findViewById(R.id.titleLayout);
        tvBack = (TextView) findViewById(R.id.webviewBackBtn);
        tvShare = (TextView) findViewById(R.id.tvShare);
        tvBack.setOnClickListener(this);
        tvBackHome = (TextView) findViewById(R.id.webviewBackToHome);
        tvBackHome.setOnClickListener(this);
        webRoot = (LinearLayout) findViewById(R.id.webRoot);
        // One listener serves both the icon and the text button: a page-registered right callback
        // wins, otherwise the stored share JSON opens the share dialog, and with neither the tap
        // does nothing.
        View.OnClickListener shareClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRightJsCallback != null) {
                    mRightJsCallback.setPermanent(true);
                    try {
                        mRightJsCallback.apply("");
                    } catch (JsCallback.JsCallbackException e) {
                        e.printStackTrace();
                    }
                } else if (mShareJson != null) {
                    webviewFragment.shareDialog(mShareJson);
                }
            }
        };
        ivShare.setOnClickListener(shareClickListener);
        tvShare.setOnClickListener(shareClickListener);
        addTitle = findViewById(R.id.addTitle);
        // initTitle needs addTitle, found on the line before.
        initTitle();
    }

    public void initData() {
        setTitle(title);
        // If the fragment handles the URL itself (performUrlEvent returns true), nothing is loaded
        // and the activity closes at once, going through finish and so possibly opening
        // MainActivity.
        if (webviewFragment.performUrlEvent(url)) {
            finish();
        } else {
            webviewFragment.loadUrl(url);
            webviewFragment.showLoadingLayout();
            // The listener is set after loadUrl; titles reported by the web view replace the title
            // from the intent.
            webviewFragment.setOnWebViewEventListener(new WebViewFragment.OnWebViewEvent() {
                @Override
                public void onPageFinished(WebView view, String url) {
                }

                @Override
                public void onWebLoadingStart(String url) {
                    initStart();
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    setTitle(view.getTitle());
                }
            });
        }
    }

    /**
     * Runs at the start of each page load so that back text, callbacks, share JSON and share icon
     * set by the previous page do not carry over. tvShare's text is cleared but its visibility is
     * left as it was.
     */
    public void initStart() {
        tvBack.setText("返回");
        mLeftJsCallback = null;
        tvShare.setText("");
        mRightJsCallback = null;
        mShareJson = null;
        ivShare.setVisibility(View.GONE);
        // Passes the URL field from the launch intent, not the page now loading.
        setTitleLayoutVisible(url);
    }

    private void initTitle() {
        // On API 19 and later the status bar is made translucent and content runs beneath it, so
        // the addTitle spacer is sized to the status bar height to keep the title bar below it.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            addTitle.setVisibility(View.VISIBLE);
            int statusBarId = ScreenUtil.getStatusBarHeight(this);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) addTitle
                    .getLayoutParams();
            params.height = statusBarId;
            addTitle.setLayoutParams(params);
        } else {
            addTitle.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setTitleTextView(TextView tvTitle) {
        this.tvTitle = tvTitle;
    }

    private void setTitleLayoutVisible(String url) {
        if (titleLayout != null) {
            // A visible bar is hidden only when the URL's main part is in titleHideSet; a hidden
            // bar is always shown again, whatever the set holds.
            if (titleLayout.getVisibility() == View.VISIBLE
                    && titleHideSet.contains(getUrlMainPart(url))) //  相同url 不再显示标题
            {
                titleLayout.setVisibility(View.GONE);
            } else if (titleLayout.getVisibility() != View.VISIBLE)//  显示隐藏的标题
            {
                titleLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 获取url的主要部分
     *
     * @param strURL
     * @return null if strURL is empty
     */
    private static String getUrlMainPart(String strURL) {
        String strAllParam = null;
        if (TextUtils.isEmpty(strURL)) {
            return strAllParam;
        }
        strURL = strURL.trim().toLowerCase();
        String[] arrSplit = strURL.split("[?]");

        if (strURL.length() > 0 && arrSplit.length > 1 && arrSplit[0] != null) {
            strAllParam = arrSplit[0];
        }
        return strAllParam;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.webviewBackBtn:
                hideKeyboard();
                onBackPressed();
                break;
            // Closes the activity rather than stepping back through web history; RESULT_OK is set
            // first when the last pay state event reported a refund.
            case R.id.webviewBackToHome:
                hideKeyboard();
                if (isRefreshLastPage) {
                    setResult(Activity.RESULT_OK);
                }
                finish();
                break;
            case R.id.ivShare:
            case R.id.tvShare:
                if (mRightJsCallback != null) {
                    mRightJsCallback.setPermanent(true);
                    try {
                        mRightJsCallback.apply();
                    } catch (JsCallback.JsCallbackException e) {
                        e.printStackTrace();
                    }
                } else if (mShareJson != null) {
                    webviewFragment.shareDialog(mShareJson);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Without a page-registered left callback, the fragment gets the first chance at the back
        // press; only when it returns false does the activity close.
        if (mLeftJsCallback == null) {
            if (!webviewFragment.onBackPressed()) {
                if (isRefreshLastPage) {
                    setResult(Activity.RESULT_OK);
                }
                finish();
            }
        } else {
            // With a left callback the page decides: the callback is applied and the activity is
            // not finished here, though RESULT_OK is already set for a refund so a later finish
            // reports it.
            if (isRefreshLastPage) {
                setResult(Activity.RESULT_OK);
            }
            mLeftJsCallback.setPermanent(true);
            try {
                mLeftJsCallback.apply();
            } catch (JsCallback.JsCallbackException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onDestroy() {
        // Undoes the setup from onCreate: the WebView internals lose the WindowManager reference,
        // and EventBus and SkinManager stop delivering to this instance.
        titleHideSet.clear();
        setConfigCallback(null);
        EventBus.getDefault().unregister(this);
        SkinManager.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Every exit through finish, including the early one in initData, starts MainActivity on
        // the tabBuyTicket tab first when the back-to-main extra was true.
        if (mIsBackToMain) {
            MainActivity.startThisActivity(this, "tabBuyTicket");
        }
        super.finish();
    }

    /**
     * 显示／隐藏title
     *
     * @param setTitleLayoutEvent
     */
    public void onEvent(SetTitleLayoutEvent setTitleLayoutEvent) {
        // Ignored while paused: onPause sets isPaused and onResume clears it.
        if (!isPaused) {
            // Records or forgets the current page's main part so that setTitleLayoutVisible can
            // keep the bar hidden on later page starts.
            if (setTitleLayoutEvent.visible) {
                titleHideSet.remove(getUrlMainPart(webviewFragment.getUrl()));
                titleLayout.setVisibility(View.VISIBLE);
            } else {
                titleHideSet.add(getUrlMainPart(webviewFragment.getUrl()));
                titleLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示分享菜单
     */
    public void onEvent(ShowShareMenuEvent showShareMenuEvent) {
        // An empty JSON hides the icon but leaves any earlier mShareJson in place.
        if (!TextUtils.isEmpty(showShareMenuEvent.json)) {
            mShareJson = showShareMenuEvent.json;
            ivShare.setVisibility(View.VISIBLE);
        } else {
            ToastUtil.showShort("json数据为空");
            ivShare.setVisibility(View.GONE);
        }
    }

    /**
     * 自定义左上角的返回按钮文字及回调
     */
    public void onEvent(SetNaLeftButtonEvent setNaLeftButtonEvent) {
        // An empty title resets the label to the default; the callback is replaced in both cases,
        // so a null callback restores normal back handling.
        if (!TextUtils.isEmpty(setNaLeftButtonEvent.title)) {
            tvBack.setText(setNaLeftButtonEvent.title);
        } else {
            tvBack.setText("返回");
        }
        mLeftJsCallback = setNaLeftButtonEvent.jsCallback;
    }

    /**
     * 右上角菜单按钮  图片＞文字
     *
     * @param setNavRightButton
     */
    public void onEvent(final SetNavRightButton setNavRightButton) {
        // An icon URL takes priority: it is loaded asynchronously and the callback is stored only
        // once the image arrives, so taps before then use whatever was set earlier. If the load
        // fails, the title is used when there is one; otherwise nothing changes.
        if (!TextUtils.isEmpty(setNavRightButton.iconURL)) {
            Glide.with(this)
                    .load(setNavRightButton.iconURL)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            ivShare.setVisibility(View.VISIBLE);
                            ivShare.setImageDrawable(resource);
                            mRightJsCallback = setNavRightButton.callback;
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            if (!TextUtils.isEmpty(setNavRightButton.title)) {
                                tvShare.setVisibility(View.VISIBLE);
                                tvShare.setText(setNavRightButton.title);
                                mRightJsCallback = setNavRightButton.callback;
                            }
                        }
                    });
        } else if (!TextUtils.isEmpty(setNavRightButton.title)) {
            tvShare.setVisibility(View.VISIBLE);
            tvShare.setText(setNavRightButton.title);
            mRightJsCallback = setNavRightButton.callback;
        } else {
            // Neither icon nor title removes the right button and its callback, leaving share taps
            // to mShareJson.
            ivShare.setVisibility(View.GONE);
            tvShare.setVisibility(View.GONE);
            mRightJsCallback = null;
        }
    }

    public static void startThisActivity(Activity activity, String title, String url) {
        // Starts without returning to MainActivity on finish.
        startThisActivity(activity, title, url, false);
    }

    public static void startThisActivity(Activity activity, String title, String url, boolean backToMain) {
        url = checkUrl(url);
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(WebViewActivity.KEY_TITLE, title);
        intent.putExtra(WebViewActivity.KEY_URL, url);
        intent.putExtra(KEY_BACK_TO_MAIN, backToMain);
        activity.startActivity(intent);
    }

    public static void startThisActivityForResult(BaseFragment f, String title, String url, int code) {
        // Never sets the back-to-main extra, so it defaults to false; the calling fragment
        // receives RESULT_OK on exit after a refund pay state event.
        url = checkUrl(url);
        Intent intent = new Intent(f.getActivity(), WebViewActivity.class);
        intent.putExtra(WebViewActivity.KEY_TITLE, title);
        intent.putExtra(WebViewActivity.KEY_URL, url);
        f.startActivityForResult(intent, code);
    }

    public static void startThisActivity(Context context, String title, String url) {
        url = checkUrl(url);
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WebViewActivity.KEY_TITLE, title);
        intent.putExtra(WebViewActivity.KEY_URL, url);
        context.startActivity(intent);
    }

    /**
     * 对url的内容进行初步过滤
     *
     * @param url 原始的待判断的url链接
     * @return 自家域名时添加公共参数后的url，否则原url
     */
    private static String checkUrl(String url) {
        // Malformed URLs are returned unchanged. For a host on either listed domain or any
        // subdomain of it, HttpContext.addCommond rewrites the whole URL.
        String newUrl = url;
        try {
            URL u = new URL(url);
            String host = u.getHost().toLowerCase();
            if (isHostInDomain(host, "busone.example") || isHostInDomain(host, "bustwo.example")) {
                newUrl = HttpContext.addCommond(url);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return newUrl;
    }

    private static boolean isHostInDomain(String host, String domain) {
        // Matches the domain itself or a subdomain, checked at a dot boundary: "m.busone.example"
        // matches, "xbusone.example" does not.
        return host.equals(domain) || host.endsWith("." + domain);
    }

    // 通过反射设置WebView内部sConfigCallback持有的WindowManager
    public void setConfigCallback(WindowManager windowManager) {
        // Walks field types from WebView.mWebViewCore to mBrowserFrame to the static
        // sConfigCallback, then sets that object's mWindowManager. A null sConfigCallback leaves
        // things untouched, and any exception, such as a missing field, is caught and ignored, so
        // the call does nothing where these fields do not exist.
        try {
            Field field = WebView.class.getDeclaredField("mWebViewCore");
            field = field.getType().getDeclaredField("mBrowserFrame");
            field = field.getType().getDeclaredField("sConfigCallback");
            field.setAccessible(true);
            Object configCallback = field.get(null);

            if (null == configCallback) {
                return;
            }

            field = field.getType().getDeclaredField("mWindowManager");
            field.setAccessible(true);
            field.set(configCallback, windowManager);

        } catch (Exception e) {
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard only while the input method is active, using the web root's
        // window token.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(webRoot.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }

    public void onEvent(RefreshPayStateChangeEvent baseEvent) {
        // A null event or a non-refund event clears the flag, so only the latest event counts.
        if (baseEvent != null && baseEvent.isRefundTicket) {
            isRefreshLastPage = true;
        } else {
            isRefreshLastPage = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Tencent SDK so QQ share callbacks reach QQShareUtil's listener,
        // but only once a Tencent instance exists.
        if (QQShareUtil.getTencent() != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, QQShareUtil.getListener());
        }

        switch (resultCode) {

            case Activity.RESULT_OK:
                // Only RESULT_OK with request code 100 is handled, by asking the fragment to
                // retry.
                switch (requestCode) {

                    case 100:
                        webviewFragment.onRetryClick();
                        break;
                }
                break;
        }
    }
}
