/*
 * Base activity that wraps each subclass screen in a shared shell: a title bar, a pull-down
 * refresh container that holds the subclass content, and loading, error and empty-state views that
 * take the content's place. onCreate must run first, because it installs the shell layout and
 * looks up every view the other methods use. The subclass's own setContentView calls are
 * redirected into the refresh container instead of replacing the whole window. The show...Layout
 * methods switch which state is visible. Each one also turns pull-down refresh on or off when the
 * subclass has opted in, so refresh works only while the content or an empty page is showing.
 */
package com.galnero.ui.base;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.network.UrlHttpListener;
import com.galnero.ui.view.PullDownRefreshLayout;
import com.galnero.ui.view.TranslucentTitleView;
import com.galnero.utils.ToastUtil;
import com.galnero.utils.Utils;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * 带标题栏、加载页、错误页及空页面的基础页面
 * <p/>
 * 用法：
 * 调用{@link android.app.Activity#setContentView(View view)} 或
 * {@link android.app.Activity#setContentView(int layoutResID)}设置内容View
 */
public abstract class SecondaryActivity extends BaseActivity implements UrlHttpListener<String> {
    /**
     * The subclass view currently inside the refresh container. It stays null until setContentView
     * is called, which is why every state switcher checks it before changing its visibility.
     */
    private View contentLayout;//内容布局
    private View errorLayout;
    private View loadingLayout;
    private View noDataLayout;
    private AnimationDrawable loadingAnim;
    private TextView errorTextView, noDataTextView;
    private ImageView noDataImageView, ivIcon;
    /**
     * Remembers whether the subclass wants pull-down refresh. The state switchers can then turn
     * refresh off for a while and restore it later without losing the choice.
     */
    private boolean openPullDownRefresh = false;
    public TranslucentTitleView translucentTitleView;

    private PullDownRefreshLayout contentParentLayout;

    /**
     * One click handler serves both the title-bar back button and the error page's retry button,
     * told apart by view id.
     */
    private View.OnClickListener baseClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.retryBtn:
                    // While offline, retry only shows a toast and returns, so onRetryClick runs
                    // only when a network connection is reported.
                    if (!Utils.isNetworkConnected(SecondaryActivity.this)) {
                        ToastUtil.showShort(getResources().getString(R.string.network_error_msg));
                        return;
                    }
                    onRetryClick();
                    break;
                case R.id.backBtn:
                    // Back goes through the overridden onBackPressed below. Any exception it
                    // throws is caught and printed, so a failing back action does not crash the
                    // click.
                    try {
                        onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //添加基础布局
        super.setContentView(R.layout.activity_secondary);
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_close_exit);
        contentParentLayout = (PullDownRefreshLayout) findViewById(R.id.contentParentLayout);
        errorLayout = findViewById(R.id.errorLayout);
        loadingLayout = findViewById(R.id.loadingLayout);
        noDataLayout = findViewById(R.id.noDataLayout);
        translucentTitleView = (TranslucentTitleView) findViewById(R.id.translucentTitleView);
        ImageView loadingImageView = (ImageView) findViewById(R.id.loadingImageView);

        // The loading image's drawable must be an AnimationDrawable or this cast fails. The state
        // switchers start and stop it.
        loadingAnim = (AnimationDrawable) loadingImageView.getDrawable();

        ivIcon = (ImageView) findViewById(R.id.ivIcon);
        errorTextView = (TextView) findViewById(R.id.errorTextView);
        noDataTextView = (TextView) findViewById(R.id.noDataTextView);

        noDataImageView = (ImageView) findViewById(R.id.noDataImageView);

        translucentTitleView.setBackOnClickListener(baseClickEvent);
        findViewById(R.id.retryBtn).setOnClickListener(baseClickEvent);

        getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onScrollStateChange(int state, float scrollPercent) {

            }

            @Override
            public void onEdgeTouch(int edgeFlag) {

            }

            @Override
            public void onScrollOverThreshold() {

            }
        });

    }

    /**
     * 设置是否打开下拉刷新
     *
     * @param openPullDownRefresh
     */
    public void setPullDownRefresh(boolean openPullDownRefresh) {
        // The flag is stored as well as applied. The loading, error and no-network views switch
        // refresh off, and only views that check this flag switch it back on.
        this.openPullDownRefresh = openPullDownRefresh;
        contentParentLayout.setPullDownRefresh(openPullDownRefresh);
    }

    /**
     * 设置是否打开下拉刷新并设置刷新监听器
     *
     * @param openPullDownRefresh
     * @param listener
     */
    public void setPullDownRefresh(boolean openPullDownRefresh, PullDownRefreshLayout.OnPullDownListener listener) {
        // Applies the on/off choice first, then registers the listener that is notified when the
        // user pulls to refresh.
        setPullDownRefresh(openPullDownRefresh);
        contentParentLayout.setOnPullDownListener(listener);
    }

    public void setSpecialScrollView(View scrollView) {
        contentParentLayout.setSpecialScrollView(scrollView);
    }

    public void setTitle2TextView(String text) {
        translucentTitleView.setTitle2TextView(text);
    }

    public void setTitleBottomTextView(String text) {
        translucentTitleView.setTitleBottomTextView(text);
    }

    public void setBackBtnText(String str) {
        translucentTitleView.setBackBtnText(str);
    }

    /**
     * {@link #setPullDownRefresh(boolean, PullDownRefreshLayout.OnPullDownListener)}
     * 方法调用成功后，需要调用此方法以结束刷新动画
     */
    public void onStopPullDownRefresh() {
        contentParentLayout.onStopPullDownRefresh();
    }

    public void setTitleView(String titleStr, View rightView) {
        translucentTitleView.setTitleView(titleStr, rightView);
    }


    /**
     * 点击重试按钮回调
     */
    public abstract void onRetryClick();

    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated with no parent and then passed to setContentView(View), so it
        // ends up inside the refresh container like a view passed in directly.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {

        //添加内容布局
        if (contentParentLayout == null) {
            ToastUtil.showShort("尚未初始化父类创建方法，请添加super.OnCreate()");
        }
        // The previous content view is removed first, so setContentView can be called more than
        // once. Only the latest view stays in the container and is registered with it.
        if (contentLayout != null) {
            contentParentLayout.removeView(contentLayout);
            contentLayout = null;
        }
        contentLayout = view;
        contentParentLayout.addView(contentLayout);
        contentParentLayout.setContentLayout(contentLayout);
    }

    public void setTitleLayoutBackgroundColor(int resId) {
        translucentTitleView.setBackgroundResource(resId);
    }

    public void setTitleTextViewColor(int resId) {
        translucentTitleView.setTitleTextViewColor(resId);
    }

    /**
     * Shows the subclass content, hides the three other states and stops the loading animation.
     * Refresh is switched back on only if the subclass opted in.
     */
    public void showContentLayout() {
        if (contentLayout != null) {
            contentLayout.setVisibility(View.VISIBLE);
        }
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);

        loadingAnim.stop();
        if (openPullDownRefresh) {
            contentParentLayout.setPullDownRefresh(true);
        }

    }

    public void showLoadingLayout() {

        // Refresh is off while loading, so a pull cannot start a second load on top of the one in
        // progress.
        if (openPullDownRefresh) {
            contentParentLayout.setPullDownRefresh(false);
        }
        loadingLayout.setVisibility(View.VISIBLE);
        // Posting runs the start on the UI thread after the current work, once the visibility
        // change above has been handled. If the view is not attached yet, the runnable waits until
        // it is.
        loadingLayout.post(new Runnable() {
            @Override
            public void run() {
                loadingAnim.start();
            }
        });

        errorLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        if (contentLayout != null) {
            contentLayout.setVisibility(View.GONE);
        }
    }

    //显示错误页
    public void showErrorLayout() {

        // The error and no-network pages share one layout and differ only in the icon set here.
        // Refresh is off while either is shown, so the retry button is the way to reload.
        if (openPullDownRefresh) {
            contentParentLayout.setPullDownRefresh(false);
        }
        ivIcon.setImageResource(R.drawable.icon_common_error);
        errorLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);

        if (contentLayout != null) {
            contentLayout.setVisibility(View.GONE);
        }
        loadingAnim.stop();
    }

    //显示无网页面
    public void showNoNetworkLayout() {
        // Same as showErrorLayout except for the icon. Setting the icon on every call keeps the
        // two pages from showing each other's image.
        if (openPullDownRefresh) {
            contentParentLayout.setPullDownRefresh(false);
        }
        ivIcon.setImageResource(R.drawable.icon_common_no_net);
        errorLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);

        if (contentLayout != null) {
            contentLayout.setVisibility(View.GONE);
        }
        loadingAnim.stop();
    }

    //显示空页
    public void showNoDataLayout() {
        // Unlike the error pages, the empty page leaves refresh on (when the subclass opted in),
        // so the user can pull to reload from it.
        if (openPullDownRefresh) {
            contentParentLayout.setPullDownRefresh(true);
        }
        noDataLayout.setVisibility(View.VISIBLE);

        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        if (contentLayout != null) {
            contentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same as showNoDataLayout but swaps the empty-page image to the coupon icon. showNoDataLayout
     * does not reset the image, so the coupon icon stays until something else changes it.
     */
    public void showNoCouponLayout() {
        if (openPullDownRefresh) {
            contentParentLayout.setPullDownRefresh(true);
        }
        noDataImageView.setImageResource(R.drawable.icon_common_no_coupon);
        noDataLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        if (contentLayout != null) {
            contentLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Only changes the text. The error page stays hidden until showErrorLayout or
     * showNoNetworkLayout makes it visible.
     */
    public void setErrorLayoutTextView(String errorStr) {
        errorTextView.setText(errorStr);
    }

    public void setNoDataLayoutTextView(String nodataStr) {
        noDataTextView.setText(nodataStr);
    }

    /**
     * 显示被隐藏的title文字
     */
    public void showTitleText() {
        translucentTitleView.showTitleText();
    }

    /**
     * 隐藏Title文字
     */
    public void goneTitleText() {
        translucentTitleView.goneTitleText();
    }

    /**
     * 隐藏title布局
     */
    public void goneTitleLayout() {
        translucentTitleView.goneTitleLayout();
    }

    @Override
    public void onBackPressed() {
        // Back, including the title-bar back button, is handed to scrollToFinishActivity instead
        // of the default behaviour.
        scrollToFinishActivity();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
