package com.galnero.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * BaseFragment whose view hook also gets the container. mContext is the host activity, set in
 * onAttach, so it is usable from onCreate on.
 */
public abstract class BaseFragment_v2 extends BaseFragment {

    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater, container);
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        return initView(inflater, null);
    }

    protected abstract View initView(LayoutInflater inflater, ViewGroup container);
}
