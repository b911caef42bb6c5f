/*
 * A vertical LinearLayout whose first child is a header of zero height that grows as the user
 * drags down while the content is at its top. onInterceptTouchEvent takes over a downward drag
 * once it passes the touch slop and outweighs the sideways movement. onTouchEvent then moves
 * through the PULL and RELEASE states as the header height crosses headerRefreshHeight. On release
 * it either starts a refresh or collapses the header. While refreshing, all touches go to the
 * normal handling until onStopPullDownRefresh resets the state and the height. Pulling stays off
 * until setPullDownRefresh(true) is called.
 */
package com.galnero.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 下拉刷新布局：纵向 LinearLayout，顶部自动加一个刷新头。内容滚动到顶部时下拉，拉过刷新头高度后松开即回调
 * {@link OnPullDownListener#pullDownRefresh()}，刷新结束后调用 {@link #onStopPullDownRefresh()} 收起刷新头。
 * 是否处于顶部看 setSpecialScrollView 设置的视图，没有时看 setContentLayout 设置的视图。
 */
public class PullDownRefreshLayout extends LinearLayout {

    /**
     * NORMAL means the header is hidden. PULL means it is dragged below the threshold, and RELEASE
     * means at or past it, where letting go refreshes. REFRESHING means the header is held at the
     * threshold while it waits for onStopPullDownRefresh.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    private View headerView;
    private ProgressBar headerProgressBar;
    private TextView headerTextView;
    /**
     * 60 dp. It is the header height that arms a refresh and the height held while refreshing.
     * Because the header moves at half the finger's speed, the finger must travel about 120 dp.
     */
    private int headerRefreshHeight;

    private View contentLayout;
    private View specialScrollView;
    private OnPullDownListener onPullDownListener;
    private boolean pullDownRefresh = false;
    private int state = STATE_NORMAL;

    /**
     * A vertical move must exceed this distance before the drag is intercepted.
     */
    private int touchSlop;
    /**
     * The down position is recorded in both onInterceptTouchEvent and onTouchEvent; moves are
     * measured from it.
     */
    private float downX;
    private float downY;

    public PullDownRefreshLayout(Context context) {
        super(context);
        init(context);
    }

    public PullDownRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerRefreshHeight = Utils.dipToPx(context, 60);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER);
        headerProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgressBar.setVisibility(View.GONE);
        header.addView(headerProgressBar);
        headerTextView = new TextView(context);
        headerTextView.setTextColor(getResources().getColor(R.color.color_assist_text));
        headerTextView.setTextSize(14);
        LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = Utils.dipToPx(context, 8);
        header.addView(headerTextView, textParams);
        headerView = header;
        // Children from XML are added after this, so the header stays first.
        addView(headerView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * A child added without params (SecondaryActivity's content, inflated without a root) fills
     * the page below the header.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 设置内容视图（ListView、PullToRefreshListView、MyNestedScrollView 或任意 View）
     */
    public void setContentLayout(View contentLayout) {
        this.contentLayout = contentLayout;
    }

    /**
     * 设置用于判断是否滚动到顶部的视图，优先于内容视图
     */
    public void setSpecialScrollView(View specialScrollView) {
        this.specialScrollView = specialScrollView;
    }

    public void setOnPullDownListener(OnPullDownListener onPullDownListener) {
        this.onPullDownListener = onPullDownListener;
    }

    /**
     * 设置是否允许下拉刷新
     */
    public void setPullDownRefresh(boolean pullDownRefresh) {
        this.pullDownRefresh = pullDownRefresh;
    }

    /**
     * 刷新结束，收起刷新头
     */
    public void onStopPullDownRefresh() {
        // Collapses the header immediately, with no animation. Calling it when no refresh is
        // running also just resets the header.
        state = STATE_NORMAL;
        headerProgressBar.setVisibility(View.GONE);
        setHeaderHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, nothing is intercepted, so the content can scroll.
        if (!pullDownRefresh || state == STATE_REFRESHING) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // For example, with a slop of 16 px, a move of dy 20 and dx 5 is taken; dy 20 and
                // dx 25 is left to the child.
                if (dy > touchSlop && dy > Math.abs(ev.getX() - downX) && isContentTop()) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pullDownRefresh || state == STATE_REFRESHING) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // No child took the touch: follow it only when the content is at its top.
                downX = ev.getX();
                downY = ev.getY();
                // Returning false here means the rest of this gesture is not delivered to this
                // method.
                return isContentTop();
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // The header follows the finger at half speed.
                pullHeader(dy > 0 ? (int) (dy / 2) : 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // RELEASE holds only if the last move reached the threshold; dragging back up
                // switches to PULL again.
                if (state == STATE_RELEASE) {
                    startRefresh();
                } else {
                    state = STATE_NORMAL;
                    setHeaderHeight(0);
                }
                return true;
            default:
                return true;
        }
    }

    private void pullHeader(int height) {
        // The header text is set only when the state changes, not on every move.
        if (height >= headerRefreshHeight) {
            if (state != STATE_RELEASE) {
                state = STATE_RELEASE;
                headerTextView.setText(R.string.h_view_release_to_refresh);
            }
        } else if (state != STATE_PULL) {
            state = STATE_PULL;
            headerTextView.setText(R.string.h_view_pull_down_to_refresh);
        }
        setHeaderHeight(height);
    }

    private void startRefresh() {
        state = STATE_REFRESHING;
        headerProgressBar.setVisibility(View.VISIBLE);
        headerTextView.setText(R.string.h_view_refreshing);
        // The header stays at the threshold height for the whole refresh.
        setHeaderHeight(headerRefreshHeight);
        if (onPullDownListener != null) {
            onPullDownListener.pullDownRefresh();
        }
    }

    private void setHeaderHeight(int height) {
        // The header always has layout params, because init adds it with explicit params.
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        lp.height = height;
        headerView.setLayoutParams(lp);
    }

    /**
     * Whether the scrollable content cannot scroll further up. A PullToRefresh wrapper is judged
     * by the list inside it.
     */
    private boolean isContentTop() {
        View target = specialScrollView != null ? specialScrollView : contentLayout;
        // With no view set, the content counts as at its top, so any downward drag can pull.
        if (target == null) {
            return true;
        }
        if (target instanceof PullToRefreshBase) {
            target = ((PullToRefreshBase) target).getRefreshableView();
        }
        // canScrollVertically(-1) is false when the view cannot scroll further up.
        return !target.canScrollVertically(-1);
    }

    public interface OnPullDownListener {
        /**
         * 下拉刷新
         */
        void pullDownRefresh();
    }
}
