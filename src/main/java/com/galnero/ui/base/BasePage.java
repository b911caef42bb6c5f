package com.galnero.ui.base;

import android.content.Context;
import android.view.View;

/**
 * A page that is not a fragment: the owner adds initView() to its own layout and then calls
 * initData().
 */
public abstract class BasePage {

    protected Context mContext;

    public BasePage(Context mContext) {
        this.mContext = mContext;
    }

    public abstract View initView();

    public abstract void initData();
}
