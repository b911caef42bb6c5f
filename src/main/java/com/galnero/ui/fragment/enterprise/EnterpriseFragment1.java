/*
 * Shows a static enterprise page by inflating fragment_enterprise1; it binds no views, and
 * initData loads nothing.
 */
package com.galnero.ui.fragment.enterprise;

import android.view.LayoutInflater;
import android.view.View;

import com.galnero.R;
import com.galnero.ui.base.BaseFragment;

public class EnterpriseFragment1 extends BaseFragment {
    @Override
    protected View initView(LayoutInflater inflater) {
        View rootView = View.inflate(getActivity(), R.layout.fragment_enterprise1, null);
        return rootView;
    }

    @Override
    protected void initData() {

    }
}
