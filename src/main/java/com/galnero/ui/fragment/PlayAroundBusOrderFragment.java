/*
 * Shows the signed-in user's paged order list, fetched from the server, in a pull-to-refresh list,
 * with loading, error, no-data and not-logged-in views. initView registers the fragment on the
 * EventBus and wires the views; initData either sends the user to login or shows loading and
 * requests page 1. Results come back through onSuccess and onFailure, matched by MY_ORDER_TOKEN;
 * page 1 replaces the list and later pages are appended to it. Pull down reloads page 1 and pull
 * up fetches the next page. Payment or login events set isNeedUpdate, which onResume, also reached
 * through onHiddenChanged, turns into a fresh page-1 load.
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
import com.galnero.entity.MyPlayAroundOrderInfo;
import com.galnero.event.LoginEvent;
import com.galnero.event.RefreshPayStateChangeEvent;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.MyPlayAroundOrderParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.activity.LoginActivity;
import com.galnero.ui.activity.WebViewActivity;
import com.galnero.ui.adapter.MyPlayAroundOrderAdapter;
import com.galnero.ui.base.BaseFragment;
import com.galnero.ui.view.PullDownRefreshLayout;
import com.galnero.utils.ToastUtil;
import com.galnero.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PlayAroundBusOrderFragment extends BaseFragment implements View.OnClickListener, UrlHttpListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, PullDownRefreshLayout.OnPullDownListener {

    private View rootView;

    private View loadingLayout;
    private AnimationDrawable loadingAnim;
    private View errorLayout;
    private TextView errorTextView;
    private View noDataLayout;
    private TextView noDataTextView;
    private View noLoginLayout;

    private PullDownRefreshLayout contentParentLayout;
    private PullToRefreshListView listView;
    private MyPlayAroundOrderAdapter myOrderAdapter;
    private Button NoDataBtn;
    private TextView tvLogin;
    private UrlHttpManager httpManager;
    private List<MyPlayAroundOrderInfo.PlayAroundOrder> orderList;

    /**
     * Token sent with each order request and matched in onSuccess and onFailure to tell its
     * responses apart from others.
     */
    private final static int MY_ORDER_TOKEN = 4;
    /**
     * Request code for the login screen; onActivityResult only acts on REFRESH_VIEW_CODE, so a
     * result under this code changes nothing there.
     */
    private static final int RESULT_LOGIN = 1;
    private final int REFRESH_VIEW_CODE = 2;
    private final int RESULT_CODE_REFRESH_VIEW = 12;

    /**
     * Page size and 1-based page index sent with each request; a response for page 1 replaces the
     * list, while higher pages are appended.
     */
    private int intPageSize = 20;
    private int intPageIndex = 1;

    /**
     * Set by the EventBus handlers and cleared by onResume once it has started a reload.
     */
    private boolean isNeedUpdate;
    /**
     * Last value passed to setPullDownRefresh; the show helpers read it after setting it
     * themselves.
     */
    private boolean openPullDownRefresh = true;

    public static PlayAroundBusOrderFragment newInstance() {
        PlayAroundBusOrderFragment m = new PlayAroundBusOrderFragment();
        return m;
    }


    @Override
    protected View initView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_play_around_bus_order, null);
        httpManager = UrlHttpManager.getInstance();
        // Registered here and unregistered in onDestroy, so events posted during that span reach
        // the onEvent methods.
        EventBus.getDefault().register(this);///注册event
        findView();
        return rootView;
    }

    private void findView() {
        initCommomView();
        listView = (PullToRefreshListView) rootView.findViewById(R.id.listView);
        // The list only pulls from its end, to load the next page; pulling down to reload is
        // handled by the surrounding layout, which calls pullDownRefresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        contentParentLayout.setContentLayout(listView);
        setPullDownRefresh(true, this);
        // 初始化adapter
        orderList = new ArrayList<MyPlayAroundOrderInfo.PlayAroundOrder>();
        // The adapter starts out with this empty list; onSuccess later hands it a replaced or
        // extended list through refreshList.
        myOrderAdapter = new MyPlayAroundOrderAdapter(getActivity(), orderList);
        listView.setAdapter(myOrderAdapter);
        listView.setOnRefreshListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Click positions run one ahead of list indexes here, so position 1 reads
                    // orderList index 0; that order's number is put into the detail page address.
                    MyPlayAroundOrderInfo.PlayAroundOrder order = orderList.get(position - 1);
                    String url = "http://m.tripapp.example/webapp/order_details.html?&is_travel=1"+"&order_number="+order.orderNumber+"#page-per";
                    WebViewActivity.startThisActivity(getActivity(),"订单详情", url);
            }
        });
    }

    private void initCommomView() {
        contentParentLayout = (PullDownRefreshLayout) rootView.findViewById(R.id.contentParentLayout);
        errorLayout = rootView.findViewById(R.id.errorLayout);
        loadingLayout = rootView.findViewById(R.id.loadingLayout);
        noDataLayout = rootView.findViewById(R.id.noDataLayout);
        noLoginLayout = rootView.findViewById(R.id.noLoginLayout);

        errorTextView = (TextView) rootView.findViewById(R.id.errorTextView);
        noDataTextView = (TextView) rootView.findViewById(R.id.noDataTextView);
        noDataTextView.setText("您暂无周边游订单");

        NoDataBtn = (Button) rootView.findViewById(R.id.NoDataBtn);
        NoDataBtn.setText("逛逛周边游");
        NoDataBtn.setVisibility(View.VISIBLE);
        tvLogin = (TextView) rootView.findViewById(R.id.tvLogin);

        ImageView loadingImageView = (ImageView) rootView.findViewById(R.id.loadingImageView);
        loadingAnim = (AnimationDrawable) loadingImageView.getDrawable();

        rootView.findViewById(R.id.retryBtn).setOnClickListener(this);
        NoDataBtn.setOnClickListener(this);
        tvLogin.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        // Without a signed-in user, the login screen opens and the not-logged-in view shows;
        // otherwise the first page is requested while the page index is still 1.
        if (GApp.instance().getUserInfo() == null) {
            Intent intentToLogin = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intentToLogin, RESULT_LOGIN);
            ToastUtil.showShort("未登录");
            showNoLoginLayout();
        } else {
            showLoadingLayout();
            requestMyPlayAroundOrder();
        }
    }

    private void requestMyPlayAroundOrder() {
        // Page size and index go out as strings, and the reply arrives later in onSuccess or
        // onFailure under MY_ORDER_TOKEN.
        httpManager.myPlayAroundOrders(this, String.valueOf(intPageSize),
                String.valueOf(intPageIndex), MY_ORDER_TOKEN);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }

    @Override
    public void onResume() {
        if (isNeedUpdate) {
            showLoadingLayout();
            // Resets to page 1 so that the reload replaces the list instead of appending to it.
            intPageIndex = 1;
            requestMyPlayAroundOrder();
            isNeedUpdate = false;
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retryBtn:
                // Retry checks login again; a signed-in user reloads from page 1, otherwise the
                // login screen opens and the error view stays.
                if (GApp.instance().getUserInfo() == null) {
                    Intent intentToLogin = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intentToLogin, RESULT_LOGIN);
                    ToastUtil.showShort("未登录");
                    showErrorLayout();
                } else {
                    showLoadingLayout();
                    intPageIndex = 1;
                    requestMyPlayAroundOrder();
                }
                break;
            case R.id.NoDataBtn:
                WebViewActivity.startThisActivity(getActivity(), "周边游", "http://m.tripapp.example/webapp/travel_around.html");
                break;
            case R.id.tvLogin:
                Intent intentToLogin = new Intent(getActivity(), LoginActivity.class);
                startActivity(intentToLogin);
                break;
            default:
                break;
        }

    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case MY_ORDER_TOKEN:
                // The pull-down indicator is stopped for every order response, whatever its
                // outcome.
                onStopPullDownRefresh();
                if (resultData.isSuccess()) {
                    MyPlayAroundOrderParser parser = (MyPlayAroundOrderParser) resultData.mParser;
                    if (parser.myOrderInfo != null) {
                        // totalCount is compared as the string "0"; a count of zero shows the
                        // no-data view, and any other value shows the list.
                        if (parser.myOrderInfo.totalCount.equals("0")) {
                            showNoDataLayout();
                        } else {
                            showContentLayout();
                            // Page 1 replaces the list with the parsed one. With 20 per page, a
                            // pull-up moves to page 2, and its up to 20 orders are added after the
                            // first 20.
                            if (intPageIndex == 1) {
                                orderList = parser.myOrderInfo.orderList;
                            } else {
                                orderList.addAll(parser.myOrderInfo.orderList);
                            }
                            myOrderAdapter.refreshList(orderList);
                        }
                    }
                } else {
                    setErrorLayoutTextView(resultData.getMsg() + "[" + resultData.code + "]");
                    showErrorLayout();
                }
                break;
        }
        // Ends the list's pull-up animation for any token, including tokens this switch ignores.
        listView.onRefreshComplete();
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
        switch (token) {
            case MY_ORDER_TOKEN:
                // The network message is shown only when there is no connection; the error view
                // with the response code is shown either way.
                if (!Utils.isNetworkConnected(getActivity())) {//判断当前网络可用？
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
    public void pullDownRefresh() {
        // Pull-down on the surrounding layout starts over from page 1, so the response replaces
        // the whole list.
        intPageIndex = 1;
        requestMyPlayAroundOrder();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        intPageIndex = 1;
        requestMyPlayAroundOrder();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Advances the page before requesting, so onSuccess appends the reply instead of replacing
        // the list.
        intPageIndex++;
        requestMyPlayAroundOrder();
    }

    /**
     * Payment-state and login events only mark the list as stale; the reload happens in onResume,
     * once the fragment is showing.
     */
    public void onEvent(RefreshPayStateChangeEvent baseEvent) {
        isNeedUpdate = true;
    }

    /**
     * 登录成功重新刷新界面
     *
     * @param baseEvent
     */
    public void onEvent(LoginEvent baseEvent) {
        isNeedUpdate = true;
    }

    public void setNoDataLayoutTextView(String nodataStr) {
        noDataTextView.setText(nodataStr);
    }


    /**
     * 是否允许下拉刷新
     */
    public void setPullDownRefresh(boolean allowPullDownRefresh) {
        // Remembers the setting and passes it on to the surrounding layout.
        openPullDownRefresh = allowPullDownRefresh;
        contentParentLayout.setPullDownRefresh(allowPullDownRefresh);
    }

    /**
     * 是否允许下拉刷新
     */
    public void setPullDownRefresh(boolean allowPullDownRefresh, PullDownRefreshLayout.OnPullDownListener pullDownListener) {
        // Applies the setting first, then registers the listener the layout calls on pull-down.
        setPullDownRefresh(allowPullDownRefresh);
        contentParentLayout.setOnPullDownListener(pullDownListener);
    }

    public void setSpecialScrollView(View scrollView) {
        contentParentLayout.setSpecialScrollView(scrollView);
    }

    private void showNoLoginLayout() {
        // Pull-down is turned off so that the not-logged-in view cannot start a load; only the
        // login prompt stays visible.
        setPullDownRefresh(false, this);
        noLoginLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    public void showContentLayout() {
        // Turns pull-down back on, shows the list, hides every status view and stops the loading
        // animation.
        setPullDownRefresh(true, this);
        if (listView != null)
            listView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        noLoginLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);

        loadingAnim.stop();
        if (openPullDownRefresh) {
            contentParentLayout.setPullDownRefresh(true);
        }
    }

    public void showLoadingLayout() {
        // Pull-down is turned off while a request is in flight.
        setPullDownRefresh(false, this);
        if (openPullDownRefresh) {
            contentParentLayout.setPullDownRefresh(false);
        }
        loadingLayout.setVisibility(View.VISIBLE);
        // The animation start is posted to the view's queue so that it runs after the visibility
        // change has been handled.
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

    public void showErrorLayout() {
        setPullDownRefresh(false, this);
        if (openPullDownRefresh) {
            contentParentLayout.setPullDownRefresh(false);
        }
        errorLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        if (listView != null)
            listView.setVisibility(View.GONE);
        loadingAnim.stop();
    }

    public void showNoDataLayout() {
        // The no-data view keeps pull-down on, so the user can pull to check again.
        setPullDownRefresh(true, this);
        if (openPullDownRefresh) {
            contentParentLayout.setPullDownRefresh(true);
        }
        noDataLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        if (listView != null)
            listView.setVisibility(View.GONE);
    }

    /**
     * 停止刷新
     */
    public void onStopPullDownRefresh() {
        contentParentLayout.onStopPullDownRefresh();
    }

    public void setErrorLayoutTextView(String errorStr) {
        errorTextView.setText(errorStr);
    }

    @Override
    public void onDestroy() {
        // Drops the EventBus subscription made in initView before the fragment is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // When a screen started with this code returns and the user is still not signed in,
            // the login screen opens again and the error view shows.
            case REFRESH_VIEW_CODE:
                if (GApp.instance().getUserInfo() == null) {
                    Intent intentToLogin = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intentToLogin, RESULT_LOGIN);
                    ToastUtil.showShort("未登录");
                    showErrorLayout();
                }
                break;
        }
    }
}
