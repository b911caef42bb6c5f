/*
 * Lets a signed-in user page through coupons from the server: the expired list, or, when opened
 * through startThisActivity with isCanBuy set, the coupons valid for a pending order so one can be
 * picked. onCreate reads the order details from the Intent extras, findView wires the adapter and
 * listeners, and requestGetCouponList picks the endpoint by isCanBuy. onSuccess appends each
 * non-empty page to couponInfoArrayList and advances currentPageIndex. Pull-up loads the next
 * page, while pull-down calls pageInit first to restart at page one. A chosen coupon, or null for
 * the no-coupon row, goes back to the caller through setResult and finish.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnero.GApp;
import com.galnero.R;
import com.galnero.entity.CouponInfo;
import com.galnero.entity.LineDetailBaseInfo;
import com.galnero.methods.Tag;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.CouponListParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.adapter.CouponListAdapter;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.view.PullDownRefreshLayout;
import com.galnero.utils.ToastUtil;
import com.galnero.utils.Utils;

import java.util.ArrayList;

@Tag(getTagName = "CouponUnvalidListActivity")
public class CouponUnvalidListActivity extends SecondaryActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
        View.OnClickListener, AdapterView.OnItemClickListener, PullDownRefreshLayout.OnPullDownListener {

    /**
     * Request code for the login screen, which is started when no user info is present.
     */
    private static final int RESULT_LOGIN = 1;
    private UrlHttpManager httpManager;
    private CouponListAdapter adapter;
    private PullToRefreshListView listView;
    /**
     * Tokens sent with each request and switched on in onSuccess and onFailure to tell the
     * callbacks apart.
     */
    private final int ADD_COUPON_TOKEN = 0;
    private final int GET_COUPON_LIST_TOKEN = 1;
    /**
     * One-based number of the next page to ask for. It advances only after a non-empty page
     * arrives, so a failed or empty request is retried with the same number.
     */
    private int currentPageIndex = 1;
    private int currentPageSize = 20;
    private PullDownRefreshLayout pullDownRefreshLayout;

    /**
     * Order context taken from the caller's Intent. It decides which endpoint is called and which
     * coupons onUseBtnClick accepts; defaults apply when an extra is absent, such as buyNumber 1.
     */
    private boolean isCanBuy = false;
    private long orderLineId = 0;
    private double orderPrice = 0d;
    private String orderLineCode = "";
    private String dateStrs;
    private String ticketModel;
    public int buyNumber;

    /**
     * Backing list shared with the adapter: pages are appended here and pageInit clears it.
     */
    ArrayList<CouponInfo> couponInfoArrayList = new ArrayList<CouponInfo>();
    private View footView;
    private Dialog currentShowDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_list);

        Intent intent = getIntent();
        isCanBuy = intent.getBooleanExtra("isCanBuy", false);
        orderLineId = intent.getLongExtra("orderLineId", 0);
        orderLineCode = intent.getStringExtra("orderLineCode");
        orderPrice = intent.getDoubleExtra("orderPrice", 0);
        dateStrs = intent.getStringExtra("dateStrs");
        ticketModel = intent.getStringExtra("ticketModel");
        buyNumber = intent.getIntExtra("buyNumber", 1);


        // The title is set first and then replaced when isCanBuy is true, so selecting mode shows
        // its own heading.
        setTitleView("过期优惠券", null);
        httpManager = UrlHttpManager.getInstance();
        findView();

        if (isCanBuy) {
            setTitleView("选择优惠券", null);
        }

        // Without a logged-in user the login screen is opened and no coupon request is made here.
        if (GApp.instance().getUserInfo() == null) {
            startActivityForResult(new Intent(this, LoginActivity.class), RESULT_LOGIN);
        } else {
            showLoadingLayout();
            requestGetCouponList();
        }
    }

    /**
     * Both endpoints take the current page index and size. The valid-coupon call also sends the
     * order's line code, dates, ticket model and buy number so the results match this order.
     */
    private void requestGetCouponList() {

        if (isCanBuy) {
            httpManager.getValidCouponList(this, orderLineCode, dateStrs, ticketModel, currentPageIndex, currentPageSize, buyNumber, GET_COUPON_LIST_TOKEN);
        } else {
            httpManager.getCouponUnlalidList(this, currentPageIndex, currentPageSize, GET_COUPON_LIST_TOKEN);
        }
    }

    private void findView() {
        pullDownRefreshLayout = (PullDownRefreshLayout) findViewById(R.id.pullDownRefreshLayout);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        pullDownRefreshLayout.setContentLayout(listView);
        pullDownRefreshLayout.setOnPullDownListener(this);
        // The list itself only pulls from the end. Pull-down refresh is handled by the surrounding
        // PullDownRefreshLayout, which calls pullDownRefresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        adapter = new CouponListAdapter(this, couponInfoArrayList);
        adapter.setBuyBtnVisible(isCanBuy);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);

        View rlNoUseCouponLayout = findViewById(R.id.rlNoUseCouponLayout);
        // The no-coupon row is shown only in selecting mode.
        rlNoUseCouponLayout.setVisibility(isCanBuy ? View.VISIBLE : View.GONE);
        findViewById(R.id.tvNoUseCoupon).setOnClickListener(this);

        adapter.setOnItemEventListener(new CouponListAdapter.OnItemEvent() {

            @Override
            public void onUseBtnClick(int position, CouponInfo couponInfo) {
                // Each useType adds its own check before a coupon is returned: type 2 needs the
                // order's line, type 3 a minimum order price, type 4 both, and any other type is
                // accepted as is. For example, a type 3 coupon with minOrderPrice 50 is refused
                // for an order of 40. For an order of 50 it falls through to the last branch and
                // is returned.
                if (couponInfo.useType == 2 && orderLineId != couponInfo.lineId) {
                    ToastUtil.showShort("该优惠券不适用于当前线路");
                } else if (couponInfo.useType == 3 && orderPrice < couponInfo.minOrderPrice) {
                    ToastUtil.showShort("您的订单金额未达到" + couponInfo.minOrderPrice + "元,不能使用该优惠券");

                } else if (couponInfo.useType == 4) {

                    if (orderLineId != couponInfo.lineId || orderPrice < couponInfo.minOrderPrice) {
                        ToastUtil.showShort("你所选的线路和订单金额,未达到优惠券使用条件");
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("coupon", couponInfo);
                        // The coupon goes back as the "coupon" extra with RESULT_OK, and finish
                        // closes the screen so the caller receives it.
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("coupon", couponInfo);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }

        });
    }


    @Override
    public void showContentLayout() {
        super.showContentLayout();
        pullDownRefreshLayout.setPullDownRefresh(true);
    }


    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        dismissDialog();
        showContentLayout();
        // Both refresh indicators are stopped before the result is handled, whatever the outcome.
        onStopPullDownRefresh();
        switch (token) {
            case ADD_COUPON_TOKEN:
                break;
            case GET_COUPON_LIST_TOKEN:
                listView.onRefreshComplete();
                pullDownRefreshLayout.onStopPullDownRefresh();
                if (resultData.isSuccess()) {
                    CouponListParser parser = (CouponListParser) resultData.mParser;
                    ArrayList<CouponInfo> list = parser.list;
                    // An empty page marks the end of the data. On page one the list is hidden and
                    // the no-data layout shown; on later pages a toast appears. For example, after
                    // two full pages currentPageIndex is 3, so an empty third reply gives the
                    // toast.
                    if (list != null && list.size() > 0) {
                        couponInfoArrayList.addAll(list);
                        // The whole accumulated list is passed to the adapter, not just the new
                        // page.
                        adapter.refreshList(couponInfoArrayList);
                        currentPageIndex++;
                    } else {
                        if (currentPageIndex == 1) {
                            listView.setVisibility(View.GONE);
                            setNoDataLayoutTextView("您还没有优惠券\n请留意我们的活动哦");
                            showNoDataLayout();
                        } else {
                            ToastUtil.showShort("没有更多优惠券");
                        }
                    }
                }
                break;
        }
    }


    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
        dismissDialog();
        if (token == GET_COUPON_LIST_TOKEN) {
            // The connectivity toast appears only when the device reports no connection. The error
            // layout with the response code is shown in either case.
            if (!Utils.isNetworkConnected(this)) {
                ToastUtil.showShort(R.string.network_error_msg);
            }
            onStopPullDownRefresh();
            setErrorLayoutTextView("网络加载失败[" + responseCode + "]");
            showErrorLayout();
        } else {
            ToastUtil.showShort("网络错误，请稍候再试");
        }
    }

    @Override
    public void onRetryClick() {
        showLoadingLayout();
        requestGetCouponList();
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        requestGetCouponList();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.tvNoUseCoupon:
                // Sends a null coupon with RESULT_OK, so the caller can tell "no coupon" apart
                // from a cancelled screen.
                Intent intent = new Intent();
                CouponInfo couponInfo = null;
                intent.putExtra("coupon", couponInfo);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void pullDownRefresh() {
        pageInit();
        requestGetCouponList();
    }

    private void pageInit() {
        currentPageIndex = 1;
        couponInfoArrayList.clear();
        // Removes the footer added by addFootView and restores pull-from-end mode so the list can
        // page again.
        listView.getRefreshableView().removeFooterView(footView);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    public static void startThisActivity(Activity activity, LineDetailBaseInfo lineInfo, double totalMoney, String dateStr, String ticketModel, int buyNumber, int request) {
        // Always opens the screen in selecting mode. The order's line, total price, dates, ticket
        // model and count become the extras read in onCreate, and the result comes back under the
        // given request code.
        Intent couponIntent = new Intent(activity, CouponUnvalidListActivity.class);
        couponIntent.putExtra("isCanBuy", true);
        couponIntent.putExtra("orderLineId", lineInfo.lineId);
        couponIntent.putExtra("orderLineCode", lineInfo.lineCode);
        couponIntent.putExtra("orderPrice", totalMoney);
        couponIntent.putExtra("ticketModel", ticketModel);
        couponIntent.putExtra("dateStrs", dateStr);
        couponIntent.putExtra("buyNumber", buyNumber);
        activity.startActivityForResult(couponIntent, request);
    }

    /**
     * Inflates the footer row and attaches it below the list items; pageInit removes it again on
     * refresh.
     */
    public void addFootView() {
        footView = View.inflate(this, R.layout.view_coupon_list_foot, null);
        listView.getRefreshableView().addFooterView(footView);
        TextView tvPastDue = (TextView) footView.findViewById(R.id.tvPastDue);
        tvPastDue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
