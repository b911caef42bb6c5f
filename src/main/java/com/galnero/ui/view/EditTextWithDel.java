/*
 * An EditText that shows a clear icon in its right compound drawable slot while it is focused and
 * non-empty. Releasing a touch over that icon empties the text. Focus changes and text changes
 * both recompute the icon through setClearIconVisible, which swaps only the right drawable.
 */
package com.galnero.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.galnero.R;

/**
 * 带删除按钮的输入框：有内容且获得焦点时右侧显示删除图标，点击图标清空内容。
 * 外部另设 OnTouchListener 时，需在其中调用 {@link #onTouch(View, MotionEvent)} 以保留删除功能。
 */
public class EditTextWithDel extends EditText implements View.OnTouchListener {

    private Drawable mClearDrawable;

    public EditTextWithDel(Context context) {
        super(context);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // 布局里设置了右侧图标时用它作删除图标
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.drawable.h_view_edit_clear);
        }
        // setCompoundDrawables draws with these bounds as given, so they must be set before the
        // icon is first shown.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        // The icon starts hidden and appears only once the field has both focus and text.
        setClearIconVisible(false);
        setOnTouchListener(this);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text changes without focus leave the icon as it is, so text set while unfocused
                // does not show it.
                if (hasFocus()) {
                    setClearIconVisible(s.length() > 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setClearIconVisible(focused && getText().length() > 0);
    }

    /**
     * 抬起手指的位置落在删除图标上时清空内容；不消费事件。
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The hit area is the horizontal strip from the start of the right drawable area to
            // the right padding; the vertical position is not checked.
            boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                    && event.getX() < (getWidth() - getPaddingRight());
            if (touchable) {
                setText("");
            }
        }
        return false;
    }

    private void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        Drawable[] drawables = getCompoundDrawables();
        // Only the right slot changes; the left, top and bottom drawables are passed back
        // unchanged.
        setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
    }
}
