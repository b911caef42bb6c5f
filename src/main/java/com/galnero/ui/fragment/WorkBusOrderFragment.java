/*
 * Shows the signed-in user's bus ticket orders as a paged list and switches the screen among
 * loading, error, empty, not-logged-in and list views. initData checks the login state, then
 * requestMyOrder sends the page size and page index through UrlHttpManager, and the result returns
 * to onSuccess or onFailure tagged with MY_ORDER_TOKEN. Pull-down on the outer
 * PullDownRefreshLayout restarts at page 1, while pull-up at the list's end raises the page index
 * and appends. Pay-state and login events only set isNeedUpdate, and the next onResume reloads
 * from page 1. Each show method sets which state view is visible and whether pull-down is enabled.
 */
package com.galnero.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnero.GApp;
import com.galnero.R;
import com.galnero.entity.MyOrderInfo;
import com.galnero.event.LoginEvent;
import com.galnero.event.RefreshPayStateChangeEvent;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.MyOrderParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.activity.LoginActivity;
import com.galnero.ui.activity.MainActivity;
import com.galnero.ui.activity.MyOrderDetailActivity;
import com.galnero.ui.adapter.MyOrderAdapter;
import com.galnero.ui.base.BaseFragment;
import com.galnero.ui.view.PullDownRefreshLayout;
import com.galnero.utils.ToastUtil;
import com.galnero.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, HTTP result, list paging and outer pull-down listener, so every callback
 * works on the same fields below.
 */
public class WorkBusOrderFragment extends BaseFragment implements
        View.OnClickListener, UrlHttpListener,
        PullToRefreshBase.OnRefreshListener2<ListView>,
        PullDownRefreshLayout.OnPullDownListener {

    /**
     * Inflated once in initView, and every view lookup in this class goes through it.
     */
    private View rootView;

    /**
     * Wraps the order list as its content and calls pullDownRefresh when the user pulls it down.
     */
    private PullDownRefreshLayout contentParentLayout;
    private View loadingLayout;
    private View errorLayout;
    private View noDataLayout;
    private TextView errorTextView;

    private TextView noDataTextView;

    /**
     * 没有登录提示的布局
     */
    private View noLoginLayout;

    private UrlHttpManager httpManager;

    /**
     * Taken from the loading image's drawable, started by showLoadingLayout and stopped by
     * showContentLayout and showErrorLayout.
     */
    private AnimationDrawable loadingAnim;

    /**
     * Request code used each time LoginActivity is started for a result.
     */
    private static final int RESULT_LOGIN = 1;

    private PullToRefreshListView listView;
    /**
     * After a page 1 response this field points at the parser's list, and later pages append to
     * that same list; the item click handler reads this field, so it must hold what the adapter
     * was last given.
     */
    private List<MyOrderInfo.Order> orderList;

    private MyOrderAdapter myOrderAdapter;

    /**
     * Set by the EventBus handlers and cleared by onResume once it has reloaded.
     */
    private boolean isNeedUpdate;

    private Button NoDataBtn;

    /**
     * Request code that onActivityResult checks to re-test the login state.
     */
    private final int REFRESH_VIEW_CODE = 2;
    private final int RESULT_CODE_REFRESH_VIEW = 12;

    /**
     * Tag sent with each order request and echoed back so the result callbacks can tell which
     * request answered.
     */
    private final int MY_ORDER_TOKEN = 0;

    /**
     * Paging is 1-based: page 1 replaces the list and higher pages append, so at size 20 page 3
     * brings orders 41 to 60.
     */
    private int intPageSize = 20;
    private int intPageIndex = 1;

    /**
     * Holds the last value passed to setPullDownRefresh.
     */
    private boolean openPullDownRefresh = true;

    private TextView tvLogin;

    public static WorkBusOrderFragment newInstance() {
        WorkBusOrderFragment fragment = new WorkBusOrderFragment();
        return fragment;
    }

    @Override
    protected View initView(LayoutInflater inflater) {

        rootView = inflater.inflate(R.layout.fragment_work_bus_order, null);

        httpManager = UrlHttpManager.getInstance();
        // Registered here and unregistered in onDestroy; the two onEvent methods receive the
        // posted events.
        EventBus.getDefault().register(this);
        findView();
        return rootView;
    }

    private void findView() {
        initCommomView();


        listView = (PullToRefreshListView) rootView.findViewById(R.id.listView);
        // The list only offers pull-up paging, and pull-down refresh is left to the outer layout.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        contentParentLayout.setContentLayout(listView);
        setPullDownRefresh(true, this);

        orderList = new ArrayList<>();
        myOrderAdapter = new MyOrderAdapter(getActivity(), orderList);
        listView.setAdapter(myOrderAdapter);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 列表第一条(headView)不需要响应了
                MyOrderInfo.Order order = orderList.get(position - 1);

                // 如果已经启动过则不启动
                boolean b = Utils.isActivityActive(getActivity(), MyOrderDetailActivity.class.getName());
                // Skips opening the detail screen when one is already active, so repeated taps do
                // not stack copies.
                if (!b)
                    MyOrderDetailActivity.startThisActivity(getActivity(), order.orderNumber);
            }
        });


    }

    /**
     * 初始化公共View
     */
    private void initCommomView() {

        contentParentLayout = (PullDownRefreshLayout) rootView.findViewById(R.id.contentParentLayout);
        errorLayout = rootView.findViewById(R.id.errorLayout);
        loadingLayout = rootView.findViewById(R.id.loadingLayout);
        noDataLayout = rootView.findViewById(R.id.noDataLayout);
        noLoginLayout = rootView.findViewById(R.id.noLoginLayout);

        errorTextView = (TextView) rootView.findViewById(R.id.errorTextView);
        noDataTextView = (TextView) rootView.findViewById(R.id.noDataTextView);
        noDataTextView.setText("您暂无班车订单");
        NoDataBtn = (Button) rootView.findViewById(R.id.NoDataBtn);
        NoDataBtn.setText("购买车票");
        NoDataBtn.setVisibility(View.VISIBLE);
        tvLogin = (TextView) rootView.findViewById(R.id.tvLogin);

        ImageView loadingImageView = (ImageView) rootView
                .findViewById(R.id.loadingImageView);
        // The cast requires the loading image in the layout to carry an AnimationDrawable; any
        // other drawable throws ClassCastException here.
        loadingAnim = (AnimationDrawable) loadingImageView.getDrawable();

        // The retry, buy-ticket and login views all share onClick, which tells them apart by view
        // id.
        rootView.findViewById(R.id.retryBtn).setOnClickListener(this);
        NoDataBtn.setOnClickListener(this);
        tvLogin.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        //检查登录状态
        if (GApp.instance().getUserInfo() == null) {
            // With no user, no request is sent: login is opened for a result and the not-logged-in
            // layout is shown instead.
            Intent intentLogin = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intentLogin, RESULT_LOGIN);
            ToastUtil.showShort("未登录");
            showNoLoginLayout();

        } else {
            // The loading layout is shown first so that the response callback can replace it with
            // the outcome.
            showLoadingLayout();
            requestMyOrder();
        }
    }


    /**
     * 获取班车订单列表
     */
    private void requestMyOrder() {

        // Page size and index are sent as strings, and MY_ORDER_TOKEN comes back in the callback.
        httpManager.myOrders(this, String.valueOf(intPageSize), String.valueOf(intPageIndex), MY_ORDER_TOKEN);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding or showing a fragment does not run its lifecycle resume, so the calls are made
        // here to let the isNeedUpdate check run when the fragment becomes visible again.
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }

    @Override
    public void onResume() {
        // Reloads from page 1 only once per flagged event, then clears the flag so later resumes
        // do not fetch again.
        if (isNeedUpdate) {
            showLoadingLayout();
            intPageIndex = 1;
            requestMyOrder();
            isNeedUpdate = false;
        }
        super.onResume();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.retryBtn:

                // Retry while logged out opens login and keeps the error layout rather than
                // sending a request.
                if (GApp.instance().getUserInfo() == null) {
                    Intent intentLogin = new Intent(getActivity(),
                            LoginActivity.class);
                    startActivityForResult(intentLogin, RESULT_LOGIN);
                    ToastUtil.showShort("未登录");
                    showErrorLayout();
                } else {

                    showLoadingLayout();
                    intPageIndex = 1;
                    requestMyOrder();
                }
                break;

            case R.id.NoDataBtn:

                Intent mainIntent = new Intent(getActivity(), MainActivity.class);
                // The extra tab=tabBuyTicket is passed for MainActivity to read when it starts.
                mainIntent.putExtra("tab", "tabBuyTicket");
                getActivity().startActivity(mainIntent);
                break;

            case R.id.tvLogin:
                // Started without a result, so any reload afterwards depends on the LoginEvent
                // handler setting isNeedUpdate before onResume.
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {

        switch (token) {

            case MY_ORDER_TOKEN:
                // The outer pull indicator is stopped whatever the outcome of the request.
                onStopPullDownRefresh();
                if (resultData.isSuccess()) {

                    MyOrderParser parser = (MyOrderParser) resultData.mParser;
                    // When myOrderInfo is null no layout changes, so the current layout stays on
                    // screen.
                    if (parser.myOrderInfo != null) {
                        // Emptiness is judged by the server's totalCount string, not by the size
                        // of the returned list.
                        if (parser.myOrderInfo.totalCount.equals("0")) {
                            showNoDataLayout();

                        } else {
                            showContentLayout();

                            // For example, page 1 with 20 orders replaces the list with those 20,
                            // and a following page 2 adds 20 more to give 40.
                            if (intPageIndex == 1)
                                orderList = parser.myOrderInfo.orderList;
                            else
                                orderList.addAll(parser.myOrderInfo.orderList);

                            myOrderAdapter.refreshList(orderList);
                        }
                    }

                } else {

                    // The server message is shown with its code in brackets, as in message[code].
                    setErrorLayoutTextView(resultData.getMsg() + "[" + resultData.code + "]");
                    showErrorLayout();
                }
                break;
            default:
                break;
        }
        // Runs for every token so the list's pull-up footer is always reset after a response.
        listView.onRefreshComplete();
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId,
                          int token, BaseError error) {

        switch (token) {

            case MY_ORDER_TOKEN:

                // The toast appears only when the device has no connection, and the error layout
                // is shown in both cases.
                if (!Utils.isNetworkConnected(getActivity())) {
                    ToastUtil.showShort(R.string.network_error_msg);
                }

                onStopPullDownRefresh();
                // The HTTP response code is appended, so a 404 shows the failure text followed by
                // [404].
                setErrorLayoutTextView("网络加载失败[" + responseCode + "]");
                showErrorLayout();
                break;

            default:
                // Responses with any other token only raise a toast and leave the layout
                // unchanged.
                ToastUtil.showShort("网络发生异常");
                break;
        }
        listView.onRefreshComplete();
    }

    @Override
    public void pullDownRefresh() {
        // A pull-up page request is still pending, so its response must not be read as page 1.
        if (listView.isRefreshing()) {
            onStopPullDownRefresh();
            return;
        }
        // No loading layout is shown here, so the current list stays visible while page 1 is
        // fetched.
        intPageIndex = 1;

        requestMyOrder();
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Same page 1 reset, coming from the list's own pull-down callback.
        intPageIndex = 1;
        requestMyOrder();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Advances before the request, so onSuccess appends because the index is no longer 1; at
        // size 20, going from 1 to 2 fetches orders 21 to 40.
        ++intPageIndex;
        requestMyOrder();
    }

    public void onEvent(RefreshPayStateChangeEvent baseEvent) {

        // Only flags the change; the reload waits for onResume, so no request is sent while the
        // fragment is hidden.
        isNeedUpdate = true;
    }

    public void onEvent(LoginEvent baseEvent) {

        isNeedUpdate = true;
    }

    /**
     * @param nodataStr when一切正常, 但是无数据时，无数据的布局显示
     */
    public void setNoDataLayoutTextView(String nodataStr) {
        noDataTextView.setText(nodataStr);
    }

    /**
     * 设置是否开启下拉刷新
     *
     * @param openPullDownRefresh
     */
    public void setPullDownRefresh(boolean openPullDownRefresh) {
        this.openPullDownRefresh = openPullDownRefresh;
        // Stores the setting and passes it on to the outer layout.
        contentParentLayout.setPullDownRefresh(openPullDownRefresh);
    }

    /**
     * 设置是否开启下拉刷新及下拉监听
     *
     * @param openPullDownRefresh
     * @param onPullDownListener
     */
    public void setPullDownRefresh(boolean openPullDownRefresh,
                                   PullDownRefreshLayout.OnPullDownListener onPullDownListener) {

        setPullDownRefresh(openPullDownRefresh);
        // Also sets this fragment, or the given listener, to receive the outer layout's pull-down
        // callbacks.
        contentParentLayout.setOnPullDownListener(onPullDownListener);

    }

    /**
     * 设置确定哪些布局显示下拉刷新的view 主要针对 ScrollView 下拉刷新,解决ScrollView 中嵌套ListView 等，防止滑动事件冲突
     *
     * @param scrollView
     */
    public void setSpecialScrollView(View scrollView) {
        // Passed to the outer layout, which uses it when deciding whether a pull-down gesture
        // applies.
        contentParentLayout.setSpecialScrollView(scrollView);
    }


    /**
     * 用户未登录显示的layout
     */
    private void showNoLoginLayout() {
        // Pull-down is turned off while the not-logged-in layout is shown, and the list and the
        // other state views are hidden.
        setPullDownRefresh(false, this);
        noLoginLayout.setVisibility(View.VISIBLE);

        noDataLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }
    /**
     * 显示包含列表的View
     */
    public void showContentLayout() {
        // Turns pull-down back on, hides every other state view and stops the loading animation.
        setPullDownRefresh(true, this);
        if (listView != null)
            listView.setVisibility(View.VISIBLE);

        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        noLoginLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        loadingAnim.stop();

        if (openPullDownRefresh)
            contentParentLayout.setPullDownRefresh(true);
    }

    /**
     * 显示加载中的布局
     */
    public void showLoadingLayout() {
        setPullDownRefresh(false, this);
        if (openPullDownRefresh)
            contentParentLayout.setPullDownRefresh(false);

        loadingLayout.setVisibility(View.VISIBLE);
        // Starting the animation is posted to the view's queue so it runs after the visibility
        // change is applied.
        loadingLayout.post(new Runnable() {
            @Override
            public void run() {
                loadingAnim.start();
            }
        });
        errorLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        if (listView != null)
            listView.setVisibility(View.GONE);
    }

    /**
     * 显示加载失败的布局
     */
    public void showErrorLayout() {
        // Pull-down is off in the error state, so the retry button is the way back to loading.
        setPullDownRefresh(false, this);
        if (openPullDownRefresh)
            contentParentLayout.setPullDownRefresh(false);

        errorLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        if (listView != null)
            listView.setVisibility(View.GONE);
        loadingAnim.stop();
    }

    /**
     * 显示无数据的布局
     */
    public void showNoDataLayout() {
        // Pull-down stays on, so the empty screen can be reloaded.
        setPullDownRefresh(true, this);
        if (openPullDownRefresh)
            contentParentLayout.setPullDownRefresh(true);

        noDataLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        if (listView != null)
            listView.setVisibility(View.GONE);
    }

    public void onStopPullDownRefresh() {
        // Ends the outer layout's refresh indicator; the list's own pull-up footer is ended
        // separately by onRefreshComplete.
        contentParentLayout.onStopPullDownRefresh();
    }

    public void setErrorLayoutTextView(String errorStr) {
        errorTextView.setText(errorStr);
    }


    @Override
    public void onDestroy() {
        // Matches the registration in initView so the bus stops delivering events to this
        // fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REFRESH_VIEW_CODE:
                // If the user is still not logged in on return, login is opened again and the
                // error layout is shown.
                if (GApp.instance().getUserInfo() == null) {
                    Intent intentLogin = new Intent(getActivity(),
                            LoginActivity.class);
                    startActivityForResult(intentLogin, RESULT_LOGIN);
                    ToastUtil.showShort("未登录");
                    showErrorLayout();
                }
                break;
        }
    }
}
