/*
 * A title bar for screens with a translucent status bar. The constructors inflate the title
 * layout, add it as the only child and, on KitKat or later, push the title content below the
 * status bar. The remaining methods set texts, colours and visibility on the inflated children.
 * setTitleView keeps at most one extra view on the right of the title.
 */
package com.galnero.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.utils.ScreenUtil;
import com.galnero.utils.Utils;

/**
 * 透明状态栏title
 *
 */
public class TranslucentTitleView extends FrameLayout {
    /**
     * Context from the constructor, used for inflation, the window flag and dp conversion.
     */
    private Context mContext;
    public TextView backBtn;
    private ViewGroup titleLayout;
    private TextView titleTextView;
    private TextView title2TextView;
    private TextView tvTitleBottomText;
    private View rightTopView;


    public TranslucentTitleView(@NonNull Context context) {
        this(context, null);
    }

    public TranslucentTitleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TranslucentTitleView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void init() {
        // Inflated with no parent, so the root's layout_ attributes are ignored and addView
        // applies FrameLayout defaults.
        View layout = View.inflate(mContext, R.layout.include_top, null);
        titleLayout = (ViewGroup) layout.findViewById(R.id.titleLayout);
        backBtn = (TextView) layout.findViewById(R.id.backBtn);
        titleTextView = (TextView) layout.findViewById(R.id.titleTextView);
        title2TextView = (TextView) layout.findViewById(R.id.title2TextView);
        tvTitleBottomText = (TextView) layout.findViewById(R.id.tvTitleBottomText);
        addView(layout);
        initTitle();
    }

    private void initTitle() {
        // Below KitKat the status bar is left alone and no padding is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The flag needs an Activity's window, but the padding is applied for any context.
            if (mContext instanceof Activity) {
                ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            int statusBarHeight = ScreenUtil.getStatusBarHeight(mContext);
            titleLayout.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    public void setTitle2TextView(String str) {
        title2TextView.setText(str);
    }

    /**设置副标题*/
    public void setTitleBottomTextView(String str) {
        // A null or empty string leaves the subtitle as it was; it is never hidden here.
        if (!TextUtils.isEmpty(str)){
            tvTitleBottomText.setVisibility(VISIBLE);
            tvTitleBottomText.setText(str);
        }
    }

    public void setBackBtnText(String str) {
        backBtn.setText(str);
    }

    /**
     * Passing null removes the current right view; passing the same view returns early, because
     * adding a view that already has a parent throws.
     */
    public void setTitleView(String titleStr, View rightView) {
        titleTextView.setText(titleStr);
        if (rightView == null) {
            if (rightTopView!=null){
                titleLayout.removeView(rightTopView);
                rightTopView = null;
            }
        } else {
            if (rightTopView!=null){
                if (rightTopView==rightView)
                    return;
                else {
                    titleLayout.removeView(rightTopView);
                }
            }
            // A different view replaces the old one, pinned to the right and vertically centred
            // with a 10dp right margin.
            rightTopView = rightView;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            lp.rightMargin = Utils.dipToPx(mContext, 10.0F);
            titleLayout.addView(rightTopView, lp);
        }
    }

    /**
     * Takes a drawable or colour resource, passed to setBackgroundResource.
     */
    public void setTitleLayoutBackgroundColor(int resId) {
        titleLayout.setBackgroundResource(resId);
    }

    /**
     * The value goes straight to setTextColor, so it is read as a packed ARGB colour, not a
     * resource id.
     */
    public void setTitleTextViewColor(int resId) {
        titleTextView.setTextColor(resId);
    }

    public void setBackOnClickListener(OnClickListener onClickListener) {
        backBtn.setOnClickListener(onClickListener);
    }

    public void showTitleText() {
        titleTextView.setVisibility(VISIBLE);
    }

    public void goneTitleText() {
        titleTextView.setVisibility(GONE);
    }

    public void goneTitleLayout() {
        titleLayout.setVisibility(GONE);
    }
}
