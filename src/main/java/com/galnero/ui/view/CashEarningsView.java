/*
 * Frame layout that shows a paged list of cash income records fetched for one status. It inflates
 * a layout with loading, error, no-data and list panels, and the set*Layout methods make exactly
 * one of them visible. Construction requests page 1 at once. Pulling up the list requests the next
 * page, while the outer pull-down clears the list and resets the page before requesting again.
 * onSuccess appends rows and advances pageIndex, so correct paging depends on each response
 * arriving before the next request is sent.
 */
package com.galnero.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnero.R;
import com.galnero.common.ArithUtil;
import com.galnero.entity.CashEarningsInfo;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.CashEaringsParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.adapter.MyBaseAdapter;
import com.galnero.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 现金收益流水列表视图
 */

public class CashEarningsView extends FrameLayout implements UrlHttpListener<String> {

    /**
     * These status values are passed to the request. Only the constructor that takes a status
     * changes it from HAS_INCOME.
     */
    public static final int HAS_INCOME = 1;
    public static final int NOT_INCOME = 2;

    private PullDownRefreshLayout flPullDown;
    private PullToRefreshListView listView;
    private View errorLayout;
    private View loadingLayout;
    private View noDataLayout;
    private CashEaringgAdapter cashEaringgAdapter;
    private int status = HAS_INCOME;

    /**
     * This backing list is handed to the adapter. onSuccess appends to it and initListView clears
     * it.
     */
    private List<CashEarningsInfo> cashEarningsInfoList=new ArrayList<>();

    private int pageSize = 20;
    /**
     * This is the 1-based number of the next page to request. It advances only when a non-empty
     * page arrives.
     */
    private int pageIndex = 1;

    public CashEarningsView(Context context,int status) {
        super(context);
        this.status=status;
        init();
    }

    public CashEarningsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CashEarningsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void assignViews() {
        // The layout is inflated without a parent, so its root XML layout params are not applied.
        // addView then gives it default FrameLayout params.
        View view = View.inflate(getContext(), R.layout.view_cash_earnings, null);
        flPullDown = (PullDownRefreshLayout) view.findViewById(R.id.flPullDown);
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        errorLayout = view.findViewById(R.id.errorLayout);
        loadingLayout = view.findViewById(R.id.loadingLayout);
        noDataLayout = view.findViewById(R.id.noDataLayout);
        addView(view);
    }

    private void init() {
        assignViews();
        initData();
    }

    private void initData() {
        setContentLayout();
        // The list only refreshes from its end, for paging. Pull-down refresh is handled by
        // flPullDown.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        cashEaringgAdapter = new CashEaringgAdapter(getContext(), cashEarningsInfoList);
        listView.setAdapter(cashEaringgAdapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                /**上拉加载更多 */
                requestIncomeFlow();
            }
        });
        // The first request is sent while the constructor is still running.
        requestIncomeFlow();

        flPullDown.setSpecialScrollView(listView);
        flPullDown.setPullDownRefresh(true);
        flPullDown.setOnPullDownListener(new PullDownRefreshLayout.OnPullDownListener() {
            @Override
            public void pullDownRefresh() {
                /** 下拉刷新*/
                initListView();
                // The reset must come first, so the response counts as page 1 and replaces the old
                // rows instead of being appended after them.
                requestIncomeFlow();
            }
        });
    }

    public void initListView() {
        pageIndex = 1;
        cashEarningsInfoList.clear();
        cashEaringgAdapter.refreshList(cashEarningsInfoList);
    }

    public void setLoadingLayout() {
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    public void setNoDataLayout() {
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    public void setContentLayout() {
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }


    public void setErrorLayout() {
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    public void requestIncomeFlow() {
        /** 数据项查询*/
        UrlHttpManager.getInstance().getMyIncomeFlow(this, status,pageSize,pageIndex,100);
    }

    // ========================实现接口======================================
    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        // The content panel is shown first so that setNoDataLayout below can override it. Both
        // refresh indicators are stopped whatever the outcome.
        setContentLayout();
        flPullDown.onStopPullDownRefresh();
        listView.onRefreshComplete();
        if (resultData.isSuccess()) {
            CashEaringsParser cashEaringsParser= (CashEaringsParser) resultData.inflater();
            // An empty or null page shows the no-data panel when it is page 1, and a toast
            // otherwise. pageIndex is left unchanged, so the next pull asks for the same page
            // again.
            if(cashEaringsParser.cashEarningsInfoList!=null&&cashEaringsParser.cashEarningsInfoList.size()>0){
                cashEarningsInfoList.addAll(cashEaringsParser.cashEarningsInfoList);
                cashEaringgAdapter.refreshList(cashEarningsInfoList);
                pageIndex++;
            } else {
                if(pageIndex==1){
                    setNoDataLayout();
                    ((TextView)noDataLayout.findViewById(R.id.noDataTextView)).setText("没有现金流水");
                } else {
                    ToastUtil.showShort("没有更多的数据");
                }
            }
        } else {
            // A server-side failure only shows its message and code. The list and pageIndex stay
            // as they are.
            ToastUtil.showShort(resultData.getMsg() + "[" + resultData.code + "]");
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
        flPullDown.onStopPullDownRefresh();
        listView.onRefreshComplete();
        ToastUtil.showShort("网络异常");
    }

    //================实现适配器=====================================
    public class CashEaringgAdapter extends MyBaseAdapter<CashEarningsInfo> {
        public CashEaringgAdapter(Context mContext, List<CashEarningsInfo> dataList) {
            super(mContext, dataList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a new row stores its ViewHolder in the view tag, and reused rows
            // read it back instead of looking up the views again.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.adapter_cash_earings, null);
                viewHolder.tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
                viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
                viewHolder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
                viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            CashEarningsInfo cashEarningsInfo = dataList.get(position);

            // A null entry leaves the recycled row's earlier texts on screen.
            if (cashEarningsInfo != null) {
                viewHolder.tvNumber.setText(cashEarningsInfo.description);
                // Positive amounts are shown in tvMoney, prefixed with "+". Other amounts clear it.
                if(cashEarningsInfo.money>0){
                    viewHolder.tvMoney.setText("+"+ ArithUtil.fenToYuanString(cashEarningsInfo.money));
                } else {
                    viewHolder.tvMoney.setText("");
                }
                viewHolder.tvStatus.setText(cashEarningsInfo.remark);
                viewHolder.tvTime.setText(cashEarningsInfo.craateTime);
            }
            return convertView;
        }

        public class ViewHolder {
            private TextView tvNumber,tvTime,tvMoney,tvStatus;
        }
    }
}
