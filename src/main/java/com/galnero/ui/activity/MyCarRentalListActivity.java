/*
 * Lists the user's car rental orders one page at a time. The first page is requested on create
 * when a user is logged in, and onSuccess appends each non-empty page and advances
 * currentPageIndex, with page 1 replacing the list. Pulling down on the outer layout resets to
 * page 1 and reloads, while pulling up on the list fetches the next page. An empty first page or
 * result code 8001 shows the no-data layout, which links to renting a car and to an intro page. A
 * MyCarRentalRefrshEvent marks the list stale, and the next onResume reloads it from page 1.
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
import com.galnero.entity.CarRentalInfo;
import com.galnero.event.MyCarRentalRefrshEvent;
import com.galnero.methods.Tag;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.CarRentalListParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.adapter.MyCarRentalListAdapter;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.view.PullDownRefreshLayout;
import com.galnero.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@Tag(getTagName = "MyCarRentalListActivity")
public class MyCarRentalListActivity extends SecondaryActivity implements
        PullDownRefreshLayout.OnPullDownListener, PullToRefreshBase.OnRefreshListener2<ListView>,
        AdapterView.OnItemClickListener, View.OnClickListener {


    /**
     * Request code for the login screen, matched in onActivityResult.
     */
    private final int RESULT_LOGIN = 0;

    /**
     * Token passed with the list request and matched in both callbacks; it is the only token
     * handled.
     */
    private final int TOKEN_CAR_RENTAL = 0;

    private PullToRefreshListView listView;
    private MyCarRentalListAdapter mAdapter;

    /**
     * 1-based index of the next page to request; it advances only after a non-empty page arrives.
     */
    private int currentPageIndex = 1;
    private int currentPageSize = 20;

    private View noTentalDataLayout;

    /**
     * Set by onEvent and consumed in onResume.
     */
    private boolean isNeedUpdate;

    /**
     * 包车订单列表
     */
    private List<CarRentalInfo> dataList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleView("嗒嗒包车", null);
        setContentView(R.layout.activity_my_car_rental_list);
        // Paired with unregister in onDestroy; events arrive in onEvent.
        EventBus.getDefault().register(this);
        findView();
        initData();
    }

    private void findView() {
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        setPullDownRefresh(true, this);
        setSpecialScrollView(listView);
        noTentalDataLayout = findViewById(R.id.noTentalDataLayout);
        noTentalDataLayout.findViewById(R.id.ivAbout).setOnClickListener(this);
        // The list itself only pulls up to load more; pull-down refresh is handled by the outer
        // layout through pullDownRefresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // Starts with no data; rows are supplied later through refreshList.
        mAdapter = new MyCarRentalListAdapter(this, null);
        listView.setAdapter(mAdapter);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        findViewById(R.id.tvGoToRentCar).setOnClickListener(this);
    }


    private void initData() {
        // When logged out, no request is made and the empty view is shown directly.
        if (GApp.instance().getUserInfo() != null) {
            showLoadingLayout();
            requestCarRentalList();
        } else {
            showNoTentalDataView();
        }
    }

    private void requestCarRentalList() {
        // The response comes back to onSuccess or onFailure tagged with TOKEN_CAR_RENTAL.
        UrlHttpManager.getInstance().getCarRentalList(this, currentPageSize, currentPageIndex, TOKEN_CAR_RENTAL);
    }

    /**
     * Outer pull-down refresh is switched on or off together with which view is visible.
     */
    private void showTentalListView() {
        setPullDownRefresh(true);
        listView.setVisibility(View.VISIBLE);
        noTentalDataLayout.setVisibility(View.GONE);
        setPullDownRefresh(true, this);
    }

    private void showNoTentalDataView() {
        setPullDownRefresh(false);
        listView.setVisibility(View.GONE);
        noTentalDataLayout.setVisibility(View.VISIBLE);
        setPullDownRefresh(false, this);
    }

    @Override
    public void onRetryClick() {
        showLoadingLayout();
        initPageIndex();
        requestCarRentalList();
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        // Both refresh indicators are stopped first, whatever the outcome.
        onStopPullDownRefresh();
        listView.onRefreshComplete();
        switch (token) {
            case TOKEN_CAR_RENTAL:
                showContentLayout();
                if (resultData.isSuccess()) {
                    CarRentalListParser cp = (CarRentalListParser) resultData.inflater();
                    List<CarRentalInfo> carRentalList = cp.carRentalList;
                    if (carRentalList != null && carRentalList.size() > 0) {
                        showTentalListView();
                        if (dataList == null) {
                            dataList = new ArrayList<CarRentalInfo>();
                        }
                        // Page 1 replaces any rows, and later pages append; after two pages of 20,
                        // dataList holds 40 and currentPageIndex is 3.
                        if (currentPageIndex == 1) {
                            dataList.clear();
                        }
                        dataList.addAll(carRentalList);
                        mAdapter.refreshList(dataList);
                        currentPageIndex++;
                    } else {
                        // An empty page 1 means there are no orders. An empty later page means the
                        // end was reached, and the index is not advanced, so the next pull-up asks
                        // for the same page again.
                        if (currentPageIndex == 1) {
                            showNoTentalDataView();
                        } else {
                            ToastUtil.showShort("全部数据已加载完毕");
                        }
                    }
                } else {
                    // Code 8001 is treated like an empty list; any other code shows the error
                    // layout with the code appended.
                    if (resultData.code == 8001) {
                        showNoTentalDataView();
                    } else {
                        setErrorLayoutTextView("数据异常，请重试[" + resultData.code + "]");
                        showErrorLayout();
                    }
                }
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
        onStopPullDownRefresh();
        listView.onRefreshComplete();
        switch (token) {
            case TOKEN_CAR_RENTAL:
                setErrorLayoutTextView("网络加载失败[" + responseCode + "]");
                showErrorLayout();
                break;
        }
    }


    @Override
    public void pullDownRefresh() {
        showLoadingLayout();
        initPageIndex();
        requestCarRentalList();
    }


    /**
     * Resets to page 1 and empties the adapter so old rows are not shown while reloading.
     */
    public void initPageIndex() {
        currentPageIndex = 1;
        dataList.clear();
        mAdapter.refreshList(dataList);
    }

    /**
     * Left empty because the list's mode only allows pulling from the end.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        requestCarRentalList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header views, so they are subtracted; with one header, position
        // 1 is data item 0.
        CarRentalInfo info = mAdapter.getDataList().get(position -
                listView.getRefreshableView().getHeaderViewsCount());
        if (info != null) {
            WebViewActivity.startThisActivity(this, "订单详情", String.format(
                    "http://h5.app.example/common/load?webapp=chartered_order_details&order_id=%s",
                    info.orderId));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvGoToRentCar:
                // A logged-out user is sent to login for a result, and a successful return reruns
                // initData.
                if (GApp.instance().getUserInfo() != null) {
                    //跳转H5租车页
                    WebViewActivity.startThisActivity(this, "包车",
                            "http://h5.app.example/common/load?webapp=chartered_bus");
                } else {
                    startActivityForResult(new Intent(this, LoginActivity.class), RESULT_LOGIN);
                }
                break;
            case R.id.ivAbout:
                //跳转网页介绍
                WebViewActivity.startThisActivity(this, "包车流程介绍",
                        "http://h5.app.example/common/load?page=chartered_bus_intro");
                break;
        }
    }

    @Override
    protected void onResume() {
        // Reloads from page 1 only if an event arrived while away, then clears the flag so it
        // happens once.
        if (isNeedUpdate) {
            showLoadingLayout();
            initPageIndex();
            requestCarRentalList();
            isNeedUpdate = false;
        }
        super.onResume();
    }

    /**
     * Only marks the list stale, and the reload waits for onResume.
     */
    public void onEvent(MyCarRentalRefrshEvent baseEvent) {
        isNeedUpdate = true;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login reloads the list; a cancelled login leaves the current view.
        if (requestCode == RESULT_LOGIN && resultCode == RESULT_OK) {
            initData();
        }
    }
}
