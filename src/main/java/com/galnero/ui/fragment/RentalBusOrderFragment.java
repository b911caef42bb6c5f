/*
 * Shows the signed-in user's chartered-bus orders as a paged list and switches among loading,
 * content, empty, error and not-signed-in panels. initView inflates the layout, registers with
 * EventBus and wires the views, and initData then either requests the first page or shows the
 * sign-in panel. Responses come back through onSuccess or onFailure and are routed by
 * TOKEN_CAR_RENTAL. Pages are appended to dataList, and currentPageIndex moves on only after a
 * non-empty page. Pull-down on the outer layout and the retry button restart from page one, while
 * pull-up on the list asks for the next page. Refresh and login events only set isNeedUpdate, and
 * the reload runs on the next onResume, which also fires when the fragment is shown again.
 */
package com.galnero.ui.fragment;

import android.app.Activity;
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
import com.galnero.entity.CarRentalInfo;
import com.galnero.event.LoginEvent;
import com.galnero.event.MyCarRentalRefrshEvent;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.CarRentalListParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.activity.LoginActivity;
import com.galnero.ui.activity.WebViewActivity;
import com.galnero.ui.adapter.MyCarRentalListAdapter;
import com.galnero.ui.base.BaseFragment;
import com.galnero.ui.view.PullDownRefreshLayout;
import com.galnero.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件描述：
 * 包车订单
 */
public class RentalBusOrderFragment extends BaseFragment implements View.OnClickListener,UrlHttpListener,
        PullDownRefreshLayout.OnPullDownListener,PullToRefreshBase.OnRefreshListener2<ListView>,
        AdapterView.OnItemClickListener{
    /*********************************************通用**************************************************************/
    private final int RESULT_LOGIN=0;
    private View rootView;
    private PullDownRefreshLayout contentParentLayout;
    private View errorLayout;
    private View loadingLayout;
    private View noLoginLayout;
    private View noDataLayout;
    private AnimationDrawable loadingAnim;
    private TextView errorTextView;
    private TextView tvLogin;
    private TextView noDataTextView;
    private View tvGoToRentCar;
    private Button NoDataBtn;
    /*********************************************内容**************************************************************/
    private PullToRefreshListView listView;
    private MyCarRentalListAdapter mAdapter;
    /**
     * Token sent with each list request and matched in onSuccess and onFailure, so responses to
     * other requests fall through the switch untouched.
     */
    private final int TOKEN_CAR_RENTAL=0;

    /**当前数据的页码*/
    private int currentPageIndex=1;
    /**每页数据的条数*/
    private int currentPageSize=20;
    /**
     * Holds every page loaded so far and is the list given to the adapter, so clearing it and
     * calling refreshList empties the screen.
     */
    private List<CarRentalInfo> dataList=new ArrayList<>();
    /**是否需要更新数据*/
    private boolean isNeedUpdate;
    /**是否开启下拉刷新，默认true*/
    private boolean openPullDownRefresh=true;

    public static RentalBusOrderFragment newInstance() {
        return new RentalBusOrderFragment();
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        rootView=inflater.inflate(R.layout.fragment_rental_bus,null);
        // Must stay paired with the unregister in onDestroy; the two onEvent methods only receive
        // events while registered.
        EventBus.getDefault().register(this);

        // 查找View
        findView();
        return rootView;
    }

    private void findView() {
        initCommomView();

        listView= (PullToRefreshListView) rootView.findViewById(R.id.listView);
        // The list itself only handles pull-up for loading more; pull-down refresh is handled by
        // contentParentLayout, which is why onPullDownToRefresh is empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // The outer layout is given the list so it can judge when a pull-down should start a
        // refresh.
        contentParentLayout.setContentLayout(listView);
        setPullDownRefresh(true, this);

        // Starts with no rows; rows arrive through refreshList after the first successful
        // response.
        mAdapter=new MyCarRentalListAdapter(getActivity(),null);
        listView.setAdapter(mAdapter);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * 初始化布局
     */
    private void initCommomView() {
        contentParentLayout= (PullDownRefreshLayout) rootView.findViewById(R.id.contentParentLayout);
        errorLayout= rootView.findViewById(R.id.errorLayout);
        loadingLayout= rootView.findViewById(R.id.loadingLayout);
        noLoginLayout= rootView.findViewById(R.id.noLoginLayout);
        noDataLayout= rootView.findViewById(R.id.noDataLayout);

        ImageView loadingImageView= (ImageView) rootView.findViewById(R.id.loadingImageView);
        // The cast requires the image's drawable to be an AnimationDrawable; the show*Layout
        // methods start and stop it.
        loadingAnim = (AnimationDrawable) loadingImageView.getDrawable();

        errorTextView= (TextView) rootView.findViewById(R.id.errorTextView);
        tvLogin= (TextView) rootView.findViewById(R.id.tvLogin);
        noDataTextView= (TextView) rootView.findViewById(R.id.noDataTextView);
        noDataTextView.setText("您暂无包车订单");
        NoDataBtn= (Button) rootView.findViewById(R.id.NoDataBtn);
        NoDataBtn.setText("我要包车");
        NoDataBtn.setVisibility(View.VISIBLE);
        tvGoToRentCar= rootView.findViewById(R.id.tvGoToRentCar);

        tvLogin.setOnClickListener(this);
        NoDataBtn.setOnClickListener(this);
        tvGoToRentCar.setOnClickListener(this);
        rootView.findViewById(R.id.retryBtn).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // A non-null user info is the signed-in check, and onClick uses it too.
        if (GApp.instance().getUserInfo()!=null){
            showLoadingLayout();
            requestCarRentalList();
        }else{
            showNoLoginLayout();
        }
    }

    /**
     * 设置SrcollView获得ScorllView对象。
     * 返回的ScrollView将进行滚动条判断。
     * 判断ScrollView是否滚动到最低或最顶端
     *
     * @param specialScrollView
     */
    public void setSpecialScrollView(View specialScrollView){
        contentParentLayout.setSpecialScrollView(specialScrollView);
    }

    /*
     * 设置是否开启下拉刷新
     * @param openPullDownRefresh true:开启；false：关闭
     */
    public void setPullDownRefresh(boolean openPullDownRefresh){
        this.openPullDownRefresh=openPullDownRefresh;
        contentParentLayout.setPullDownRefresh(openPullDownRefresh);
    }

    public void setPullDownRefresh(boolean openPullDownRefresh,PullDownRefreshLayout.OnPullDownListener onPullDownListener){
        setPullDownRefresh(openPullDownRefresh);
        contentParentLayout.setOnPullDownListener(onPullDownListener);
    }

    /**
     * 获取包车订单列表
     */
    private void requestCarRentalList() {
        // The index is advanced only in onSuccess after a non-empty page, so calls made before a
        // response arrives ask for the same page.
        UrlHttpManager.getInstance().getCarRentalList(
                this,currentPageSize,currentPageIndex,TOKEN_CAR_RENTAL);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvGoToRentCar:
            case R.id.NoDataBtn:
                // Signed-in users go to the booking web page; otherwise login opens for a result,
                // and onActivityResult reruns initData on success.
                if (GApp.instance().getUserInfo() != null){
                    WebViewActivity.startThisActivity(getActivity(),"包车","http://jump.rental-service.example/common/load?webapp=chartered_bus");
                }else{
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class),RESULT_LOGIN);
                }
                break;
            case R.id.retryBtn:
                // Retry behaves like pull-down: loading panel, back to page 1, new request.
                showLoadingLayout();
                initPageIndex();
                requestCarRentalList();
                break;
            case R.id.tvLogin:
                // No result code is requested here, so onActivityResult does not reload after this
                // login; any reload has to come from an event setting isNeedUpdate before
                // onResume.
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
        }
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        // Both refresh indicators are stopped before the token switch, whatever the outcome.
        onStopPullDownRefresh();
        listView.onRefreshComplete();
        switch (token){
            case TOKEN_CAR_RENTAL:
                // Showing content first hides the loading and error panels, even if the branches
                // below then switch to the no-data panel.
                showContentLayout();
                if (resultData.isSuccess()){
                    CarRentalListParser cp= (CarRentalListParser) resultData.inflater();
                    List<CarRentalInfo> carRentalList=cp.carRentalList;

                    // With page size 20, page 1 returning 20 rows replaces the list and sets the
                    // index to 2; a pull-up returning 5 appends them, giving 25 rows and index 3;
                    // an empty reply then only shows the toast and leaves the index at 3.
                    if (carRentalList!=null && carRentalList.size()>0){
                        showContentLayout();
                        if (null==dataList){
                            dataList=new ArrayList<>();
                        }
                        if (currentPageIndex==1){
                            dataList.clear();
                        }
                        dataList.addAll(carRentalList);
                        mAdapter.refreshList(dataList);
                        currentPageIndex++;
                    }else{
                        if (currentPageIndex==1){
                            showNoDataLayout();
                        }else{
                            ToastUtil.showShort("全部数据已加载完毕");
                        }
                    }
                }else{
                    // Code 8001 is treated as not signed in and shows the sign-in panel instead of
                    // an error.
                    if (resultData.code==8001){
                        showNoLoginLayout();
                    }else{
                        // The server code is shown in brackets so the message tells failure kinds
                        // apart.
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
        switch (token){
            case TOKEN_CAR_RENTAL:
                // The HTTP response code is shown in brackets on the error panel.
                setErrorLayoutTextView("网络加载失败[" + responseCode + "]");
                showErrorLayout();
                break;
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void pullDownRefresh() {
        // A pull-down on the outer layout reloads from page 1 behind the loading panel.
        showLoadingLayout();
        initPageIndex();
        requestCarRentalList();
    }

    /**
     * Clears the rows on screen at once, before any response, so a failed reload leaves an empty
     * list under the error panel.
     */
    public void initPageIndex() {
        currentPageIndex=1;
        dataList.clear();
        mAdapter.refreshList(dataList);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    /**
     * 加载更多
     *
     * @param refreshView
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Load-more keeps the current index, so the next page is requested and appended in
        // onSuccess.
        requestCarRentalList();
    }

    /**
     * item点击事件
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The ListView position counts header views, so they are subtracted; with one header,
        // position 1 maps to dataList index 0.
        CarRentalInfo model= mAdapter.getDataList().get(
                position-listView.getRefreshableView().getHeaderViewsCount());
        if (model != null){
            // The order id is put into the query string of the detail page that opens in the web
            // view.
            WebViewActivity.startThisActivity(getActivity(),"订单详情",String.format("http://jump.rental-service.example/common/load?webapp=chartered_order_details&order_id=%s",model.orderId));
        }
    }

    private void showNoLoginLayout() {
        // Pull-down is turned off so the empty sign-in panel cannot start a list request.
        setPullDownRefresh(false, this);
        noLoginLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    public void showNoDataLayout() {
        setPullDownRefresh(true, this);
        if (openPullDownRefresh) {
            contentParentLayout.setPullDownRefresh(true);
        }
        noDataLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        if (listView!=null){
            listView.setVisibility(View.GONE);
        }
    }

    public void showContentLayout() {
        // setPullDownRefresh(false, this) in the other layouts also clears openPullDownRefresh. So
        // this content layout and no-data are the only states that leave pull-down enabled;
        // loading, error and no-login disable it.
        setPullDownRefresh(true, this);
        if (listView!=null){
            listView.setVisibility(View.VISIBLE);
        }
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
        setPullDownRefresh(false,this);
        if (openPullDownRefresh) {
            contentParentLayout.setPullDownRefresh(false);
        }
        loadingLayout.setVisibility(View.VISIBLE);
        // Posting delays the animation start until the view is attached and laid out; starting it
        // during setup may not animate.
        loadingLayout.post(new Runnable() {
            @Override
            public void run() {
                loadingAnim.start();
            }
        });
        errorLayout.setVisibility(View.GONE);
        if (listView!=null){
            listView.setVisibility(View.GONE);
        }
    }

    public void showErrorLayout() {
        setPullDownRefresh(false, this);
        if (openPullDownRefresh) {
            contentParentLayout.setPullDownRefresh(false);
        }
        errorLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        if (listView!=null){
            listView.setVisibility(View.GONE);
        }
        loadingAnim.stop();
    }

    public void onStopPullDownRefresh() {
        contentParentLayout.onStopPullDownRefresh();
    }

    public void setErrorLayoutTextView(String errorStr) {
        errorTextView.setText(errorStr);
    }

    /**
     * Hiding and showing the fragment are forwarded to onPause and onResume, so the isNeedUpdate
     * check also runs when switching tabs.
     */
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
        // A reload flagged by an event while the fragment was in the background runs here, from
        // page 1.
        if (isNeedUpdate){
            showLoadingLayout();
            initPageIndex();
            requestCarRentalList();
            // The flag is cleared after the request is sent, so later resumes do not reload again
            // until another event arrives.
            isNeedUpdate=false;
        }
        super.onResume();
    }

    /**
     * Only sets a flag; the list is reloaded on the next onResume, not from the event.
     */
    public void onEvent(MyCarRentalRefrshEvent baseEvent){
        isNeedUpdate=true;
    }

    public void onEvent(LoginEvent baseEvent){
        isNeedUpdate=true;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the login opened with RESULT_LOGIN reruns initData, which
        // then finds the user signed in and loads page 1.
        if (requestCode==RESULT_LOGIN && resultCode== Activity.RESULT_OK){
            initData();
        }
    }
}
