/*
 * A horizontal footer row, 48 dp tall, with a small spinner and a text label, both driven by a
 * single State value. setState is the only place that changes the spinner's visibility and the
 * label. init calls it once, so a new footer starts in Normal with no text and no spinner.
 */
package com.galnero.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.utils.Utils;

/**
 * 列表底部的加载状态：正在加载、已到底、网络错误（点击重试由外部设置的 OnClickListener 处理）。
 */
public class LoadingFooter extends LinearLayout {

    /**
     * The last state passed to setState; it is protected, so subclasses can read it directly.
     */
    protected State mState = State.Normal;
    private ProgressBar mProgressBar;
    private TextView mTextView;

    public LoadingFooter(Context context) {
        super(context);
        init(context);
    }

    public LoadingFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Full width and a fixed 48 dp height, so the row keeps its height even when the label is
        // empty.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.dipToPx(context, 48)));

        // The small progress style is passed as the default style attribute.
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(mProgressBar);

        mTextView = new TextView(context);
        mTextView.setTextColor(getResources().getColor(R.color.color_assist_text));
        mTextView.setTextSize(14);
        LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // An 8 dp gap between the spinner and the label.
        textParams.leftMargin = Utils.dipToPx(context, 8);
        addView(mTextView, textParams);

        setState(State.Normal);
    }

    public State getState() {
        return mState;
    }

    public void setState(State status) {
        // The state is stored before the views change, so getState returns the new value for every
        // case, including Normal.
        mState = status;
        switch (status) {
            case Loading:
                mProgressBar.setVisibility(View.VISIBLE);
                mTextView.setText(R.string.h_view_footer_loading);
                break;
            case TheEnd:
                mProgressBar.setVisibility(View.GONE);
                mTextView.setText(R.string.h_view_footer_the_end);
                break;
            case NetWorkError:
                mProgressBar.setVisibility(View.GONE);
                mTextView.setText(R.string.h_view_footer_network_error);
                break;
            case Normal:
            // Normal, and any other value, clears the label and hides the spinner. The row then
            // looks empty but keeps its height.
            default:
                mProgressBar.setVisibility(View.GONE);
                mTextView.setText("");
                break;
        }
    }

    public enum State {
        /**
         * 正常（不显示）
         */
        Normal,
        /**
         * 加载到最底了
         */
        TheEnd,
        /**
         * 加载中
         */
        Loading,
        /**
         * 网络异常
         */
        NetWorkError
    }
}
