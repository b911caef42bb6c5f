/*
 * Popup window base that keeps the creating context in a public field; mLayout stays null here for
 * subclasses to set.
 */
package com.galnero.ui.base;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 类描述：PopupWindow基类，其中做了一些基本处理，可根据需求继承此类
 */
public class BasePopupWindow extends PopupWindow {

    public Context mContext;
    public ViewGroup mLayout;

    public BasePopupWindow(Context context) {
        super(context);
        mContext = context;
    }

}
