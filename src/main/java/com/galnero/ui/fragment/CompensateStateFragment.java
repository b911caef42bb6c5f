/*
 * Shows the state of a late-compensation application as a title, a message and a list of
 * processing records. A numeric status from the state object picks the title and message. The
 * toMyTrip flag decides whether the message row is visible and which wording the two in-progress
 * states use. initView finds the views and then calls setToMyTrip, and initData puts the state's
 * record list into the list view.
 */
package com.galnero.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.entity.CompensateState;
import com.galnero.ui.adapter.CompensateStateAdapter;
import com.galnero.ui.base.BaseFragment;

import java.util.ArrayList;

public class CompensateStateFragment extends BaseFragment {

    private ListView lvCompensate;
    private TextView tvDiff;
    private LinearLayout llDiff;
    private TextView tvTitle;
    private CompensateStateAdapter compensateStateAdapter;


    /**
     * These values are compared with compensateState.getStatus(); IN and PASS produce identical
     * texts, and any other status leaves the title and message as the layout sets them.
     */
    private static final int IN = 0x1;
    private static final int CANOT = 0x2;
    private static final int PASS = 0x3;
    private static final int COMP = 0x4;
    private CompensateState compensateState;

    /**
     * Requires the views from initView and a non-null compensateState. Only the views change; the
     * toMyTrip field keeps its old value.
     */
    public void setToMyTrip(boolean toMyTrip) {
        if (toMyTrip) {
            llDiff.setVisibility(View.VISIBLE);
        } else {
            llDiff.setVisibility(View.GONE);
        }
        switch (compensateState.getStatus()) {
            case IN:
                tvTitle.setText("您的迟到赔付申请正在处理中...");
                if (toMyTrip) {
                    tvDiff.setText("预计耗时两个工作日，如需知悉赔付进度");
                } else {
                    tvDiff.setText("预计耗时两个工作日，请耐心等待，谢谢！");
                }
                break;
            case CANOT:
                tvTitle.setText("您的迟到赔付申请不通过。");
                // Concatenating with "" turns the reason into a String, so a null reason is shown
                // as "null".
                tvDiff.setText(compensateState.getRejectReason() + "");
                // A rejected application hides the row whatever toMyTrip is, overriding the
                // visibility set above.
                llDiff.setVisibility(View.GONE);
                break;
            case PASS:
                tvTitle.setText("您的迟到赔付申请正在处理中...");
                if (toMyTrip) {
                    tvDiff.setText("预计耗时两个工作日，如需知悉赔付进度");
                } else {
                    tvDiff.setText("预计耗时两个工作日，请耐心等待，谢谢！");
                }
                break;
            case COMP:
                tvTitle.setText("您的迟到赔付申请成功。");
                tvDiff.setText("赔偿已放入您的优惠券，请注意查收。");
                break;
            default:
                break;
        }
    }

    /**
     * The constructor always overwrites this default before initView reads it.
     */
    private boolean toMyTrip = true;

    public CompensateStateFragment(CompensateState compensateState, boolean toMyTrip) {
        this.compensateState = compensateState;
        this.toMyTrip = toMyTrip;
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_compenstate_result, null);
        lvCompensate = (ListView) view.findViewById(R.id.lvCompensate);
        tvDiff = (TextView) view.findViewById(R.id.tvDifference);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        llDiff = (LinearLayout) view.findViewById(R.id.llDifference);
        // Runs after every findViewById, since setToMyTrip writes to these views.
        setToMyTrip(toMyTrip);

        return view;
    }

    @Override
    protected void initData() {
        // Without a state object the list view gets no adapter and stays empty.
        if (null != compensateState) {
            ArrayList<CompensateState.OptInfo> optInfoList = compensateState.getOptInfoList();
            compensateStateAdapter = new CompensateStateAdapter(getActivity(), optInfoList);
            lvCompensate.setAdapter(compensateStateAdapter);
        }
    }
}
