/*
 * Shows the signed-in user's orders as a paged list, fetched 20 at a time through UrlHttpManager
 * and rendered by MyOrderAdapter. With no user it opens LoginActivity and shows the error layout;
 * otherwise it loads page one. Pull-down and retry reset the page index to 1 and pull-up
 * increments it, while onSuccess replaces the list for page 1 and appends for later pages, so each
 * request must leave intPageIndex set to the page it asks for. A RefreshPayStateChangeEvent only
 * sets a flag, and the reload waits for the next onResume.
 */
package com.galnero.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnero.GApp;
import com.galnero.R;
import com.galnero.entity.MyOrderInfo;
import com.galnero.event.RefreshPayStateChangeEvent;
import com.galnero.methods.Tag;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.MyOrderParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.adapter.MyOrderAdapter;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.dialog.CallBackResultDialog;
import com.galnero.ui.view.PullDownRefreshLayout;
import com.galnero.utils.ToastUtil;
import com.galnero.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@Tag(getTagName = "MyOrderActivity")
public class MyOrderActivity extends SecondaryActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, PullDownRefreshLayout.OnPullDownListener {

    private UrlHttpManager httpManager;
    private PullToRefreshListView listView;
    private List<MyOrderInfo.Order> orderList;
    private MyOrderAdapter myOrderAdapter;
    private final int REFRESH_VIEW_CODE = 2;
    private final int RESULT_CODE_REFRESH_VIEW = 12;
    private static final int RESULT_LOGIN = 1;
    /**
     * Token sent with every order request and matched in onSuccess and onFailure to route the
     * reply.
     */
    private final int MY_ORDER_TOKEN = 0;
    private int intPageSize = 20;
    /**
     * One-based; page 1 means the reply replaces the list rather than extending it.
     */
    private int intPageIndex = 1;
    private boolean backToMain;
    private Intent mainIntent;
    private boolean isNeedUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleView("我的订单", null);
        setNoDataLayoutTextView("您还没有订单");
        setContentView(R.layout.activity_my_order);
        httpManager = UrlHttpManager.getInstance();
        // Paired with unregister in onDestroy; without it RefreshPayStateChangeEvent never reaches
        // onEvent.
        EventBus.getDefault().register(this);
        // Must run before any request so that listView, orderList and the adapter exist when
        // onSuccess uses them.
        findView();
        if (GApp.instance().getUserInfo() == null) {
            startActivityForResult(new Intent(MyOrderActivity.this, LoginActivity.class), RESULT_LOGIN);
            ToastUtil.showShort("未登录");
            showErrorLayout();
        } else {
            // Built only on the signed-in path, which is also the only path where backToMain can
            // become true and onBackPressed reads this intent.
            mainIntent = new Intent(this, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            backToMain = getIntent().getBooleanExtra("backToMain", false);
            if (backToMain) {
                CallBackResultDialog.showSuccessDialog(MyOrderActivity.this, "取消订单成功!", "如需重新购买,\n请进入我的订单中重订");
            }
            showLoadingLayout();
            requestMyOrder();
        }
    }

    @Override
    protected void onResume() {
        // Set by onEvent while the screen may be in the background; reloading from page 1 here
        // shows the changed payment state, and clearing the flag keeps later resumes from fetching
        // again.
        if (isNeedUpdate) {
            showLoadingLayout();
            intPageIndex = 1;
            requestMyOrder();
            isNeedUpdate = false;
        }
        super.onResume();
    }

    private void findView() {
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // Only pull-from-end is enabled on the list, so the list itself drives paging through
        // onPullUpToRefresh, while top refresh comes from the wrapper layout through
        // pullDownRefresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        setPullDownRefresh(true, this);
        setSpecialScrollView(listView);
        orderList = new ArrayList<MyOrderInfo.Order>();
        myOrderAdapter = new MyOrderAdapter(this, orderList);
        listView.setAdapter(myOrderAdapter);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count a header row ahead of the orders, so tapping the first order
                // gives position 1 and index 0.
                MyOrderInfo.Order order = orderList.get(position - 1);
                boolean b = Utils.isActivityActive(MyOrderActivity.this, MyOrderDetailActivity.class.getName());
                if (!b) { // 防止第二次快速点击时,造成重复启动同一个界面
                    MyOrderDetailActivity.startThisActivity(MyOrderActivity.this, order.orderNumber);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REFRESH_VIEW_CODE:
                // When the screen started with this request code returns and no user is signed in
                // any more, the login flow and error layout are shown again.
                if (GApp.instance().getUserInfo() == null) {
                    startActivityForResult(new Intent(MyOrderActivity.this, LoginActivity.class), RESULT_LOGIN);
                    ToastUtil.showShort("未登录");
                    showErrorLayout();
                }
                break;
        }
    }

    private void requestMyOrder() {
        // Size and index go out as strings; the reply comes back through onSuccess or onFailure
        // tagged with MY_ORDER_TOKEN.
        httpManager.myOrders(this, String.valueOf(intPageSize), String.valueOf(intPageIndex), MY_ORDER_TOKEN);
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case MY_ORDER_TOKEN:
                onStopPullDownRefresh();
                if (resultData.isSuccess()) {
                    MyOrderParser parser = (MyOrderParser) resultData.mParser;
                    if (parser.myOrderInfo != null) {
                        // Compared as a string, so only a count of exactly "0" shows the empty
                        // layout.
                        if (parser.myOrderInfo.totalCount.equals("0")) {
                            showNoDataLayout();
                        } else {
                            showContentLayout();
                            // After a pull-down the parsed list becomes the backing list; on page
                            // 2 twenty more orders are appended, giving forty rows.
                            if (intPageIndex == 1) {
                                orderList = parser.myOrderInfo.orderList;
                            } else {
                                orderList.addAll(parser.myOrderInfo.orderList);
                            }
                            myOrderAdapter.refreshList(orderList);
                        }
                    }
                } else {
                    // Shows the server message followed by its code in brackets.
                    setErrorLayoutTextView(resultData.getMsg() + "[" + resultData.code + "]");
                    showErrorLayout();
                }
                break;
        }
        // Runs for every token so the list's loading indicator always stops.
        listView.onRefreshComplete();
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
        switch (token) {
            case MY_ORDER_TOKEN:
                // The offline toast is extra; the error layout with the response code is shown for
                // any failure.
                if (!Utils.isNetworkConnected(this)) {
                    ToastUtil.showShort(R.string.network_error_msg);
                }
                onStopPullDownRefresh();
                setErrorLayoutTextView("网络加载失败[" + responseCode + "]");
                showErrorLayout();
                break;
            default:
                ToastUtil.showShort("网络发生异常");
                break;
        }
        listView.onRefreshComplete();
    }

    @Override
    public void onRetryClick() {
        if (GApp.instance().getUserInfo() == null) {
            startActivityForResult(new Intent(MyOrderActivity.this, LoginActivity.class), RESULT_LOGIN);
            ToastUtil.showShort("未登录");
            showErrorLayout();
        } else {
            showLoadingLayout();
            intPageIndex = 1;
            requestMyOrder();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        intPageIndex = 1;
        requestMyOrder();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Incremented before the request, so after page 1 the next pull-up sends index 2.
        intPageIndex += 1;
        requestMyOrder();
    }

    @Override
    public void pullDownRefresh() {
        intPageIndex = 1;
        requestMyOrder();
    }

    @Override
    public void onBackPressed() {
        // With SINGLE_TOP an existing MainActivity at the top is reused, and the flag is cleared
        // so this redirect happens once.
        if (backToMain) {
            startActivity(mainIntent);
            finish();
            backToMain = false;
        }
        super.onBackPressed();
    }

    /**
     * Only records that the list is stale; onResume performs the reload.
     */
    public void onEvent(RefreshPayStateChangeEvent baseEvent) {
        isNeedUpdate = true;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
