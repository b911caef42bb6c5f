package com.galnero.ui.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

/**
 * NestedScrollView that reports every scroll change to a second listener and tells an
 * OnBorderListener when it has scrolled to the bottom.
 */
public class MyNestedScrollView extends NestedScrollView {

    private OnBorderListener onBorderListener;
    private NestedScrollView.OnScrollChangeListener onScrollChangeListener1;

    public MyNestedScrollView(Context context) {
        super(context);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBorderListener(OnBorderListener onBorderListener) {
        this.onBorderListener = onBorderListener;
    }

    public void setOnScrollChangeListener1(NestedScrollView.OnScrollChangeListener onScrollChangeListener) {
        this.onScrollChangeListener1 = onScrollChangeListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangeListener1 != null) {
            onScrollChangeListener1.onScrollChange(this, l, t, oldl, oldt);
        }
        // Scrolling down until the content can scroll no further reports the bottom.
        if (onBorderListener != null && t > oldt && !canScrollVertically(1)) {
            onBorderListener.onBottom();
        }
    }

    public interface OnBorderListener {
        /**
         * 滑动到底部
         */
        void onBottom();
    }
}
