/*
 * Tab fragment that is only an empty FrameLayout. initData adds the commute line fragment into it
 * as a child, once.
 */
package com.galnero.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.galnero.R;
import com.galnero.ui.base.BaseFragment;
import com.galnero.ui.fragment.home.OnAndOffWorkBusFragment;

/**
 * Commute tab of BuyTicketFragment: hosts the commute line search and recommendations
 * (OnAndOffWorkBusFragment) as a child fragment.
 */
public class BuyWorkLineFragment extends BaseFragment {

    @Override
    protected View initView(LayoutInflater inflater) {
        FrameLayout view = new FrameLayout(getActivity());
        // A fixed id lets the child fragment manager find this container and place a restored
        // child back into it.
        view.setId(R.id.h_buy_line_content);
        return view;
    }

    @Override
    protected void initData() {
        // After recreation the child manager has already restored the child, so this check stops a
        // second one being added. commitAllowingStateLoss avoids an exception if the state has
        // already been saved.
        if (getChildFragmentManager().findFragmentById(R.id.h_buy_line_content) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.h_buy_line_content, new OnAndOffWorkBusFragment())
                    .commitAllowingStateLoss();
        }
    }
}
