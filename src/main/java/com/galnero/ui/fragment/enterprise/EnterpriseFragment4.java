/*
 * Shows an enterprise page whose button opens an in-app web page for setting up enterprise
 * shuttles. The page also decides whether the title fits once the header's size is known. initView
 * inflates the layout, binds the four views and sets the click handler. initData uses those
 * fields, so it must run after initView. It waits for the first layout pass and then shows or
 * hides the title.
 */
package com.galnero.ui.fragment.enterprise;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.ui.activity.WebViewActivity;
import com.galnero.ui.base.BaseFragment;

public class EnterpriseFragment4 extends BaseFragment {

    private LinearLayout llTitle;
    private TextView tvTitle;
    private TextView tvContent;
    private Button btConfirm;

    @Override
    protected View initView(LayoutInflater inflater) {
        View rootView = View.inflate(getActivity(), R.layout.fragment_enterprise4, null);
        llTitle = (LinearLayout) rootView.findViewById(R.id.llTitle);
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        tvContent = (TextView) rootView.findViewById(R.id.tvContent);
        btConfirm = (Button) rootView.findViewById(R.id.btConfirm);

        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the page in WebViewActivity with a fixed title.
                WebViewActivity.startThisActivity(getActivity(), "开通企业班车", "http://jump.shuttle-app.example/common/load?webapp=company_custom");
            }
        });

        return rootView;
    }

    @Override
    protected void initData() {

        //标题区域高度不足以同时放下标题和内容时，隐藏标题
        llTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the check runs once.
                // removeOnGlobalLayoutListener exists only from API 16 (JELLY_BEAN); older devices
                // use the deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    llTitle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    llTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                int llTitleHeight = llTitle.getHeight();
                int tvTitleHeight = tvTitle.getHeight();

                // A zero height means the view has not been measured or is gone. The title then
                // keeps the visibility set by the layout, and because the listener is already
                // removed, the check is not repeated.
                if (llTitleHeight == 0 || tvTitleHeight == 0) {
                    return;
                }

                float enterpriseTitleMarginTop = getActivity().getResources().getDimension(R.dimen.enterpriseTitleMarginTop);
                float enterpriseContentMarginTop = getActivity().getResources().getDimension(R.dimen.enterpriseContentMarginTop);
                float enterpriseContentHeight = getActivity().getResources().getDimension(R.dimen.enterpriseContentHeight);

                // All values are pixels. For example, with a 60px title, 180px content and margins
                // of 20 and 30, the threshold is 290: a 300px header keeps the title, while a
                // 280px header hides it.
                if (llTitleHeight >= (tvTitleHeight + enterpriseContentHeight + enterpriseTitleMarginTop + enterpriseContentMarginTop)) {
                    tvTitle.setVisibility(View.VISIBLE);
                } else {
                    tvTitle.setVisibility(View.GONE);
                }
            }
        });
    }
}
