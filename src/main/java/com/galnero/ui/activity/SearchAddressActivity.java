/*
 * Lets the user pick an address by keyword search inside a chosen city, or pick a city first. The
 * top row holds a city field and an address field, and startAnimation toggles between city mode
 * (CityFragment, filtered live by etCity) and address mode (the result list). Address typing is
 * delayed 500 ms through handler message 0, which resets currentPage to 0 and calls
 * searchByKeyword. Pulling the list end asks for the next page. onPoiSearched applies only
 * responses whose query equals the latest poiQuery, and either replaces or appends list rows.
 * Tapping a row may save it to search history, then returns it as RESULT_OK under "address".
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnero.Global;
import com.galnero.R;
import com.galnero.data.db.AddressInfoDB;
import com.galnero.entity.AddressInfo;
import com.galnero.entity.SortCityInfo;
import com.galnero.methods.MyLocationManager;
import com.galnero.methods.Tag;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.adapter.SearchAddressAdapter;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.dialog.CustomDialog;
import com.galnero.ui.fragment.CityFragment;
import com.galnero.ui.view.StretchAnimation;
import com.galnero.utils.StringUtil;
import com.galnero.utils.ToastUtil;
import com.galnero.utils.Utils;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索地址
 */
@Tag(getTagName = "SearchAddressActivity")
public class SearchAddressActivity extends SecondaryActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PoiSearch.OnPoiSearchListener {
    private TextView tvCity, tvAddress; // 城市&地址
    private EditText etCity, etAddress; // 城市&地址的输入框
    private View cityContentFragment, addressContentFragment; // 左右两个布局
    private CityFragment cityFragment; // 城市Fragment
    private PullToRefreshListView listView;  // 列表
    private View contentProgressBar; // 数据加载的圈圈
    private StretchAnimation stretchanimation; // 城市与地址输入框之间的动画
    private String currentCityCn; // 当前城市 ， 文字
    private String hint; // 提示
    /**
     * Read from the "showCache" extra and defaults to true when the extra is absent, so history
     * rows show before any typing.
     */
    private boolean showCache; // 显示本地缓存数据
    /**
     * Also reused by addressEditTextWatcher whenever the address box becomes empty, so the history
     * list comes back without another database read.
     */
    private ArrayList<AddressInfo> aroundCacheList; // 缓存的历史搜索地址

    /**
     * The most recent query sent. onPoiSearched drops any response whose query is not equal to it.
     * Setting it to null when the box is cleared makes in-flight responses be ignored.
     */
    private PoiSearch.Query poiQuery;
    private SearchAddressAdapter adapter;

    /**
     * Zero-based page passed to setPageNum. Each delayed search resets it to 0, each pull-up
     * raises it by one, and a failed search lowers it again.
     */
    private int currentPage = 0;// 当前页

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_address);
        showCache = getIntent().getBooleanExtra("showCache", true);
        hint = getIntent().getStringExtra("hint");
        initView();
        initData();
    }

    private void initView() {
        goneTitleLayout();
        tvCity = (TextView) findViewById(R.id.tvCity);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        etCity = (EditText) findViewById(R.id.etCity);
        etAddress = (EditText) findViewById(R.id.etAddress);
        cityContentFragment = findViewById(R.id.cityContentFragment);
        addressContentFragment = findViewById(R.id.addressContentFragment);

        // Looks the fragment up by the tag "cityFragment", so the layout must add it under exactly
        // that tag or the next line has no object to call.
        cityFragment = (CityFragment) getSupportFragmentManager().findFragmentByTag("cityFragment");
        cityFragment.setOnGetResultListener(new CityFragment.OnGetResultListener() {
            @Override
            public void result(SortCityInfo cityInfo) {
                // tvCity is re-measured and the animation's small width updated only when the name
                // length changes. For example, going from a two-character name to a
                // three-character one re-measures, but swapping two four-character names keeps the
                // old width.
                if (currentCityCn == null || currentCityCn.length() != cityInfo.cityNameCn.length()) {
                    tvCity.setText(cityInfo.cityNameCn);
                    tvCity.measure(0, 0);
                    stretchanimation.setMinSize(tvCity.getMeasuredWidth());
                }
                // Picking a city stores it and runs the animation, which switches back to address
                // mode because tvCity is hidden while the city list is shown.
                currentCityCn = cityInfo.cityNameCn;
                startAnimation();
            }
        });

        listView = (PullToRefreshListView) addressContentFragment.findViewById(R.id.listView);
        // Only pull-from-end is enabled, so the pull acts as load-more rather than reload.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        contentProgressBar = findViewById(R.id.contentProgressBar);
        etCity.addTextChangedListener(cityEditTextWatcher);
        etAddress.addTextChangedListener(addressEditTextWatcher);
        adapter = new SearchAddressAdapter(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // With an empty box the pull does nothing. Otherwise the page is raised before the
                // call, so searchByKeyword asks for the next page. For example, 0 becomes 1.
                String text = etAddress.getText().toString();
                if (!StringUtil.isEmptyString(text)) {
                    currentPage++; // 每次在拉到底部的时候页数就+1
                    //当在滑动到底部的时候会调用这个重写的方法
                    searchByKeyword(text);
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        tvCity.setOnClickListener(this);
        tvAddress.setOnClickListener(this);
        findViewById(R.id.tvCancel).setOnClickListener(this);
    }

    private void initData() {
        // The city falls back in order: the current city, then the GPS city, then the "select
        // city" prompt text.
        currentCityCn = MyLocationManager.getInstance().getCurrentCityCn(); // 拿到当前城市
        if (TextUtils.isEmpty(currentCityCn)) { // 当前城市为空则定位的城市
            currentCityCn = MyLocationManager.getInstance().getGpsCityCn();
        }

        if (TextUtils.isEmpty(currentCityCn)) {
            tvCity.setText("选择城市");
        } else {
            tvCity.setText(currentCityCn);
        }

        // 拿到缓存的历史搜索地址
        if (showCache) {
            // History rows fill the list at start; with showCache false the list starts empty.
            aroundCacheList = AddressInfoDB.getSearchAddressHistoryList();
            adapter.refreshList(aroundCacheList);
        }

        if (!TextUtils.isEmpty(hint)) {
            etAddress.setHint(hint);
            tvAddress.setHint(hint);
        }
    }

    private void initAnimation() {
        // Created lazily on the first startAnimation call rather than in initView. It captures
        // tvCity.getWidth() at that moment and uses 40% of the screen width as the other size.
        stretchanimation = new StretchAnimation((int) (Global.screenWidth * 0.4f), tvCity.getWidth(), StretchAnimation.TYPE.HORIZONTAL, 200);
        stretchanimation.setOnAnimationListener(new StretchAnimation.AnimationListener() {
            @Override
            public void animationStart(View view) {
                // The visibility of tvCity tells the direction. If it is visible, address mode is
                // showing and the row switches to city editing. Otherwise it returns to address
                // editing.
                if (tvCity.getVisibility() == View.VISIBLE) {
                    tvCity.setVisibility(View.INVISIBLE);
                    etCity.setVisibility(View.VISIBLE);
                    tvAddress.setVisibility(View.VISIBLE);
                    etAddress.setVisibility(View.INVISIBLE);
                    etCity.requestFocus();
                    switchCityViewMode();
                } else {
                    tvCity.setVisibility(View.VISIBLE);
                    etCity.setVisibility(View.GONE);
                    tvAddress.setVisibility(View.GONE);
                    etAddress.setVisibility(View.VISIBLE);
                    etAddress.requestFocus();
                    switchAddressViewMode();
                }
            }

            @Override
            public void animationEnd(View v) {
            }
        });
    }

    private void startAnimation() {
        // Built only once; later calls reuse the same animation on topLayout1.
        if (stretchanimation == null && tvCity != null) {
            initAnimation();
        }
        stretchanimation.startAnimation(findViewById(R.id.topLayout1));
    }

    private void switchCityViewMode() {
        // The typed address is copied into the collapsed tvAddress label, and the city filter is
        // cleared so the city list starts unfiltered.
        tvAddress.setText(etAddress.getText().toString());
        etCity.setText("");
        cityContentFragment.setVisibility(View.VISIBLE);
        addressContentFragment.setVisibility(View.GONE);
    }

    private void switchAddressViewMode() {
        if (!TextUtils.isEmpty(currentCityCn)) {
            tvCity.setText(currentCityCn);
        } else {
            tvCity.setText("选择城市");
        }
        // Clearing etAddress triggers addressEditTextWatcher with empty text. This removes any
        // pending search and puts the history list (or an empty list) back.
        etAddress.setText("");
        cityContentFragment.setVisibility(View.GONE);
        addressContentFragment.setVisibility(View.VISIBLE);
    }

    /**
     * 显示加载数据的圈圈
     */
    private void showContentProgressView() {
        contentProgressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示地址列表
     */
    private void showContentListView() {
        contentProgressBar.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * 按关键字在当前城市中分页搜索地址，没有城市时提示先选择城市
     */
    private void searchByKeyword(String keyword) {
        // Without a city no request is sent. The dialog's button switches to city mode so one can
        // be picked.
        if (TextUtils.isEmpty(currentCityCn)) {
            CustomDialog.showDialog(this, "提示", "未获取到您的定位，请先选择城市", "去选择城市", null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showContentListView();
                    startAnimation();
                }
            }, null);
        } else {
            // Builds a keyword query in the current city with no category and 15 results per page.
            poiQuery = new PoiSearch.Query(keyword, null, currentCityCn);
            poiQuery.setPageSize(15);
            poiQuery.setPageNum(currentPage);
            PoiSearch poiSearch = new PoiSearch(this, poiQuery);
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.searchPOIAsyn();
        }
    }

    private TextWatcher cityEditTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // City filtering runs on every keystroke with no delay, unlike the address search.
            cityFragment.refreshListViewByKeyword(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 地址输入改变后延迟发起搜索，输入为空时显示缓存列表
     */
    private TextWatcher addressEditTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Removing the pending message makes only text left unchanged for 500 ms get searched.
            // For example, typing "abc" quickly sends one search for "abc", not three.
            handler.removeMessages(0); // 每次输入文本就删除Handler中编号为0的Messages
            if (StringUtils.isEmpty(s.toString())) { // 输入文本内容为空
                // With history available, the list reverts to it and load-more is turned off.
                // Nulling poiQuery makes late search responses be dropped in onPoiSearched.
                if (aroundCacheList != null && aroundCacheList.size() > 0) { // 列表不为空
                    poiQuery = null;
                    adapter.refreshList(aroundCacheList); // 刷新列表且关闭底部加载
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                } else { // 列表为空
                    poiQuery = null;
                    adapter.refreshList(null);
                }
            } else { // 输入框不为空
                Message msg = new Message();
                msg.what = 0;
                msg.obj = s.toString();
                handler.sendMessageDelayed(msg, 500);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Created during activity construction, so messages run on the main thread. Message 0 runs a
     * delayed search; message 1 shows the keyboard after onResume.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String keyStr = (String) msg.obj;
                    showContentProgressView();
                    // Each new keyword starts again at page 0 and turns load-more back on, since
                    // an empty result or a cleared box may have disabled it.
                    currentPage = 0; // 每次输入文本都重新为0页开始加载
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END); // 底部加载可以可滑动
                    searchByKeyword(keyStr);
                    break;
                case 1:
                    Utils.showSoftInputMethod(etAddress);
                    break;
            }
        }
    };

    // ----------------------  搜索地址 接口的回调 ---------------------------------

    /**
     * 搜索回调
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // Only code 0 counts as success. Any other code goes to the failure branch below.
        if (rCode == 0) {
            // 列表加载的刷新完成
            listView.onRefreshComplete();
            // 显示地址列表
            showContentListView();
            // 返回信息
            if (poiResult.getQuery().equals(poiQuery)) {
                if (poiResult != null && poiResult.getQuery() != null) {
                    List<PoiItem> poiItems = poiResult.getPois();
                    if (poiItems != null && poiItems.size() > 0) {
                        // Each PoiItem becomes one AddressInfo with title, snippet, coordinates,
                        // city code and district name.
                        ArrayList<AddressInfo> list = new ArrayList<AddressInfo>();
                        AddressInfo addressInfo;
                        for (PoiItem poiItem : poiItems) {
                            addressInfo = new AddressInfo();
                            addressInfo.mainAddress = poiItem.getTitle();
                            addressInfo.descAddress = poiItem.getSnippet();
                            addressInfo.latitude = poiItem.getLatLonPoint().getLatitude();
                            addressInfo.longitude = poiItem.getLatLonPoint().getLongitude();
                            addressInfo.cityCode = poiItem.getCityCode();
                            addressInfo.aDName = poiItem.getAdName();
                            list.add(addressInfo);
                        }

                        adapter.setKeyword(poiQuery.getQueryString()); // 设置关键字, 需要展示文字粗体
                        // For example, with 15 rows shown and page 1 returning 15 more, the list
                        // grows to 30. A page-0 response replaces the rows instead.
                        if(currentPage>0){ // 非第一页加载数据则添加到原有的列表的后边
                            ArrayList<AddressInfo> currentList = adapter.getList();
                            currentList.addAll(list);
                            adapter.refreshList(currentList);
                        }else{ // 加载第一页则刷新当前列表
                            adapter.refreshList(list);
                        }

                    } else {
                        // An empty page turns off load-more. Only an empty first page clears the
                        // list, so the pages already shown are kept for a later page.
                        ToastUtil.show("无相应结果", 0);
                        ArrayList<AddressInfo> currentList = adapter.getList();
                        if(currentPage == 0 && currentList!=null && currentList.size()>0){
                            currentList.clear();
                            adapter.refreshList(currentList);
                        }
                        listView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                } else {
                    // When the result or its query is null, the list is cleared whatever page was
                    // asked for.
                    ArrayList<AddressInfo> currentList = adapter.getList();
                    if(currentList!=null && currentList.size()>0){
                        currentList.clear();
                        adapter.refreshList(currentList);
                    }
                    ToastUtil.show("无相应结果", 0);
                }
            }
        } else {
            // A failed request rolls the page back, so the next pull asks for the same page again.
            // For example, page 2 fails, the page returns to 1, and the next pull requests 2.
            listView.onRefreshComplete();
            if (currentPage > 0) {
                currentPage--;
            }
            showContentListView();
            ToastUtil.show("搜索错误，错误码[" + rCode + "]，请重试", 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvCancel:
                finish();
                break;
            case R.id.tvAddress:
                startAnimation();
                break;
            case R.id.tvCity:
                startAnimation();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The pull-to-refresh list counts its header as position 0, so position 1 maps to adapter
        // item 0.
        AddressInfo addressInfo = adapter.getItem(position - 1); // 减掉头布局位置
        if (addressInfo != null) {
            returnResult(addressInfo);
        }
    }

    @Override
    public void onSuccess(ResultData resultData, int serviceTaskId, int resultCode) {
        // Network success only closes the progress dialog; search results come through
        // onPoiSearched instead.
        dismissDialog();
    }

    @Override
    public void onFailure(int errorType, String errorDesc, int serviceTaskId, int resultCode, BaseError error) {

    }

    @Override
    public void onRetryClick() {

    }

    /**
     * 搜索完成 直接返回当前的搜索的地址,并把当前地址保存到数据库中
     */
    private void returnResult(AddressInfo addressInfo) {
        // History is written only when the box has text, so picking a row from the shown history
        // list adds nothing. hasAddressInfo keeps duplicates out.
        if (!StringUtil.isEmptyString(etAddress.getText().toString())) {
            if(!AddressInfoDB.hasAddressInfo(addressInfo)){ // 数据库中没有改地址则保存
                AddressInfoDB.saveSearchAddress(addressInfo);
            }
        }
        Intent intent = new Intent();
        intent.putExtra("address", addressInfo);
        this.setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume so the keyboard opens for the address box each time the screen
        // returns.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onPause() {
        super.onPause();
        Utils.hideSoftInputMethod(etAddress);
    }

    /**
     * 启动activity
     */
    public static void startThisActivity(Activity activity, String hint, boolean showCache, int requestCode) {
        // The "hint" and "showCache" keys must match those read in onCreate. The chosen address
        // returns to the caller's onActivityResult under "address" with this requestCode.
        Intent intent = new Intent(activity, SearchAddressActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("hint", hint);
        bundle.putBoolean("showCache", showCache);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }
}
