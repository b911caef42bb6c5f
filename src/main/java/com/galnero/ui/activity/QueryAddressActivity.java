/*
 * Lets the user pick an address and returns it to the caller as an AddressInfo under the "address"
 * extra with RESULT_OK. Typing in etAddress is debounced through the handler: a non-empty keyword
 * starts an asynchronous AMap POI search limited to currentCityCn, which onPoiSearched turns into
 * list rows plus a trailing "more" row. An empty keyword restores the default list of current
 * location plus search history. Tapping the city or address label runs a stretch animation whose
 * start callback swaps between city-picking mode, backed by CityFragment, and keyword mode. Home
 * and company addresses are read from preferences, refreshed from the server when a user is logged
 * in, and written back to preferences on success.
 */
package com.galnero.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnero.GApp;
import com.galnero.Global;
import com.galnero.R;
import com.galnero.data.db.AddressInfoDB;
import com.galnero.data.pref.UserPrefManager;
import com.galnero.data.statistics.StatisticsUtils;
import com.galnero.entity.AddressInfo;
import com.galnero.entity.SortCityInfo;
import com.galnero.methods.MyLocationManager;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.CommonAddressParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.adapter.QueryAddressAdapter;
import com.galnero.ui.base.BaseActivity;
import com.galnero.ui.fragment.CityFragment;
import com.galnero.ui.view.HideKeyboardFrameLayout;
import com.galnero.ui.view.StretchAnimation;
import com.galnero.utils.AndroidBug5497Workaround;
import com.galnero.utils.IntentUtils;
import com.galnero.utils.ScreenUtil;
import com.galnero.utils.StringUtil;
import com.galnero.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 搜索地址
 */
public class QueryAddressActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener, View.OnClickListener, UrlHttpListener<String> {

    //搜索关键字接口
    private static final int HANDLER_KEYWORD = 1;
    //不搜索关键字接口
    private static final int HANDLER_NO_KEYWORD = 2;
    //获取常用地址
    private static final int GET_COMMON_ADDRESS = 1;

    /**
     * Request codes passed to startActivityForResult by this class, and dispatched on in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_MORE = 1;
    public static final int REQUEST_COMMON_ADDRESS = 2;
    public static final int REQUEST_LOGIN = 3;

    //页面布局
    private TextView tvCity;
    private TextView tvAddress;
    private EditText etCity;
    private EditText etAddress;
    private TextView tvCancel;
    private ProgressBar contentProgressBar;
    private View noQueryResultLayout;
    private LinearLayout llUsuallyAddress;
    private LinearLayout llHome;
    private LinearLayout llCompany;

    private TextView tvHome;
    private TextView tvCompany;

    private PullToRefreshListView listView;
    private HideKeyboardFrameLayout flAddressContent;//搜索地址内容布局
    /**
     * Found by the tag "cityFragment" in initView and used without a null check, so the layout
     * must supply it before initView runs.
     */
    private CityFragment cityFragment;
    private View flCityContent;
    private View llTitleLayout;

    private QueryAddressAdapter adapter;
    private StretchAnimation stretchanimation;

    /**
     * Query of the most recent keyword search. onPoiSearched compares each result's query against
     * it to drop stale responses, and it is set to null when the keyword is cleared.
     */
    private PoiSearch.Query poiQuery;

    //当前城市中文名称
    private String currentCityCn = "深圳";

    //带入的提示语
    private String hint;
    //是否显示常用地址栏
    private boolean isShowUsuallyAddress = false;
    /**
     * Built from the first successful location fix, then placed at index 0 of the default list
     * each time that list is rebuilt.
     */
    private AddressInfo myCurrentLocation;
    //地址数据列表
    private List<AddressInfo> addressInfoList = new ArrayList<AddressInfo>();

    /**
     * Only read, as the page number of every search, so every search requests page 0.
     */
    private int currentPage = 0;
    /**
     * Home and company entries, filled from the preference cache or the server; null means not
     * set, which sends a click to UsuallyAddressActivity.
     */
    private AddressInfo homeInfo;
    private AddressInfo companyInfo;
    /**
     * Kept so onDestroy can stop a location request that has not reported yet; the callback sets
     * it to null once a location arrives.
     */
    private AMapLocationListener locationListener;

    /**
     * Created during activity construction, so messages are handled on that thread's looper, the
     * main thread.
     */
    static class MyHandler extends Handler {
    }

    /**
     * Runs the delayed work scheduled by etAddress's text watcher, so list and view updates happen
     * on the main thread.
     */
    private MyHandler handler =new MyHandler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_KEYWORD: {
                    showContentProgressView();
                    // obj carries the untrimmed text from the watcher; the trim there only decides
                    // which message is sent.
                    String keyword = (String) msg.obj;
                    searchByKeyword(keyword);
                    break;
                }

                case HANDLER_NO_KEYWORD: {

                    // Rebuilds the shared list in place and hands it back to the adapter,
                    // replacing any search-result list. The current location comes first, then
                    // history from the database.
                    addressInfoList.clear();
                    if(myCurrentLocation!=null){
                        addressInfoList.add(0,myCurrentLocation);
                    }
                    ArrayList<AddressInfo> list = AddressInfoDB.getSearchAddressHistoryList();
                    if (list != null && list.size() > 0) {
                        addressInfoList.addAll(list);
                    }
                    setShowUsuallyAddress(true);
                    showContentListView();
                    adapter.refreshList(addressInfoList);
                    break;
                }
            }
        }
    };



    /**
     * Intent extras are read before initView and initData because initData uses hint and
     * isShowUsuallyAddress. Location starts last because its callback uses the adapter and
     * progress bar that initView creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_address);
        AndroidBug5497Workaround.assistActivity(this);

        isShowUsuallyAddress = getIntent().getBooleanExtra("isShowUsuallyAddress", false);
        hint = getIntent().getStringExtra("hint");
        initView();
        initData();
        startLocation();
    }

    private void initView() {
        llTitleLayout = findViewById(R.id.llTitleLayout);

        flCityContent = findViewById(R.id.flCityContent);
        flAddressContent = (HideKeyboardFrameLayout) findViewById(R.id.flAddressContent);
        noQueryResultLayout = findViewById(R.id.noQueryResultLayout);

        tvCity = (TextView) findViewById(R.id.tvCity);
        tvAddress = (TextView) findViewById(R.id.tvAddress);

        etCity = (EditText) findViewById(R.id.etCity);
        etAddress = (EditText) findViewById(R.id.etAddress);
        tvCancel = (TextView) findViewById(R.id.tvCancel);

        tvHome = (TextView) findViewById(R.id.tvHome);
        tvCompany = (TextView) findViewById(R.id.tvCompany);

        llUsuallyAddress = (LinearLayout) findViewById(R.id.llUsuallyAddress);
        llHome = (LinearLayout) findViewById(R.id.llHome);
        llCompany = (LinearLayout) findViewById(R.id.llCompany);

        listView = (PullToRefreshListView) flAddressContent.findViewById(R.id.listView);
        contentProgressBar = (ProgressBar) flAddressContent.findViewById(R.id.contentProgressBar);
        cityFragment = (CityFragment) getSupportFragmentManager().findFragmentByTag("cityFragment");
        cityFragment.setOnGetResultListener(new CityFragment.OnGetResultListener() {
            @Override
            public void result(SortCityInfo info) {
                // measure(0, 0) asks for the label's unconstrained width, which becomes the
                // animation's minimum. Example: changing from 深圳 (2 chars) to 乌鲁木齐 (4 chars)
                // remeasures, while 深圳 to 北京 (both 2) keeps the old width.
                if (currentCityCn == null || currentCityCn.length() != info.cityNameCn.length()) {//城市名长度变化时重新计算最小宽度
                    tvCity.setText(info.cityNameCn);
                    tvCity.measure(0, 0);
                    stretchanimation.setMinSize(tvCity.getMeasuredWidth());
                }
                currentCityCn = info.cityNameCn;
                // tvCity is invisible in city mode, so this animation switches back to keyword
                // mode.
                startAnimation();

                //重新设置关键字，以新城市触发搜索
                String keyword = etAddress.getText().toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    etAddress.setText(keyword);
                    etAddress.setSelection(keyword.length());
                }
            }
        });

        tvCity.setOnClickListener(this);
        tvAddress.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llCompany.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        etCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters the fragment's city list on every keystroke, with no debounce.
                cityFragment.refreshListViewByKeyword(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // On the Done key, hides the keyboard if it is showing for this field and moves focus to
        // the field's parent. Returning true consumes the action.
        etCity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive() && imm.isActive(v)) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        v.clearFocus();
                        ViewGroup llRoot = (ViewGroup) v.getParent();
                        viewRequestFocus(llRoot);
                    }
                    handled = true;
                }
                return handled;
            }
        });
        //编辑框获取焦点
        etAddress.setFocusable(true);
        etAddress.setFocusableInTouchMode(true);
        etAddress.requestFocus();
        etAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Debounce: any pending keyword search is dropped, so only the text present 500 ms
                // after the last keystroke is searched. Example: typing "a" then "ab" 300 ms apart
                // searches only "ab".
                handler.removeMessages(HANDLER_KEYWORD);
                String keyWord = s.toString().trim();
                if (TextUtils.isEmpty(keyWord)) {
                    // Clearing poiQuery makes any search still in flight fail the equals check in
                    // onPoiSearched. Because poiQuery is then null, that late result is ignored
                    // rather than shown.
                    poiQuery = null;
                    handler.sendEmptyMessageDelayed(HANDLER_NO_KEYWORD, 500);
                } else {
                    Message msg = Message.obtain();
                    msg.what = HANDLER_KEYWORD;
                    msg.obj = s.toString();
                    handler.sendMessageDelayed(msg, 500);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive() && imm.isActive(v)) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        v.clearFocus();
                        ViewGroup llRoot = (ViewGroup) v.getParent();
                        viewRequestFocus(llRoot);
                    }
                    handled = true;
                }
                return handled;
            }
        });

        // Pull-to-refresh is disabled, so the view acts as a plain list.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions are one ahead of adapter indexes, so position 1 maps to item 0.
                AddressInfo addressInfo = adapter.getItem(position - 1);
                if (addressInfo != null) {
                    // itemType 1 marks the "more" row that onPoiSearched appends. It opens
                    // SelectAddressActivity with the keyword and the first result of the current
                    // list, and the chosen address comes back through REQUEST_CODE_MORE.
                    if (addressInfo.itemType == 1) {
                        AddressInfo info = adapter.getList().get(0);
                        SelectAddressActivity.startFromThisActivity(QueryAddressActivity.this, etAddress.getText().toString().trim(), false, info, REQUEST_CODE_MORE);
                        StatisticsUtils.handlerStatistics("search_map");
                    } else {
                        returnResult(addressInfo);
                    }
                }
            }
        });

        // The adapter starts out holding addressInfoList itself; the location callback checks this
        // identity to know whether the default list is still on screen.
        adapter = new QueryAddressAdapter(this, addressInfoList);
        listView.setAdapter(adapter);
        flAddressContent.setEditText(etAddress);
        ScreenUtil.setTranslucentTitleView(this,llTitleLayout);
    }

    /**
     * The city comes from MyLocationManager's current city, falling back to its GPS city. If both
     * are empty, the label reads "选择城市" and currentCityCn stays empty.
     */
    private void initData() {
        //初始化页面
        currentCityCn = MyLocationManager.getInstance().getCurrentCityCn();
        if (TextUtils.isEmpty(currentCityCn)) {
            currentCityCn = MyLocationManager.getInstance().getGpsCityCn();
        }

        if (TextUtils.isEmpty(currentCityCn)) {
            tvCity.setText("选择城市");
        } else {
            tvCity.setText(currentCityCn);
        }


        if (!TextUtils.isEmpty(hint)) {
            etAddress.setHint(hint);
        }

        //初始化数据
        contentProgressBar.setVisibility(View.VISIBLE);
        setShowUsuallyAddress(isShowUsuallyAddress);
        // Cached home and company values are loaded first, so clicks work at once. A logged-in
        // user also triggers a server fetch that overwrites them in onSuccess or clears them in
        // onFailure.
        getCommonAddress();
        if (GApp.instance().getUserInfo() != null) {
            requestCommonAddress();
        }
        // History is shown immediately; the location entry is inserted at index 0 later, when the
        // fix arrives.
        ArrayList<AddressInfo> list = AddressInfoDB.getSearchAddressHistoryList();
        if (list != null && list.size() > 0) {
            addressInfoList.addAll(list);
        }
        adapter.refreshList(addressInfoList);
    }

    /**
     * Shared exit point for list clicks, home and company clicks, and the "more" flow. It saves
     * history only when a keyword was typed and the address is not already stored, and fills an
     * empty mainAddress from descAddress before finishing.
     */
    private void returnResult(AddressInfo info) {
        //有输入关键字时才保存搜索记录
        if (!StringUtil.isEmptyString(etAddress.getText().toString()) && !AddressInfoDB.hasAddressInfo(info)) {
            AddressInfoDB.saveSearchAddress(info);
        }
        if (TextUtils.isEmpty(info.mainAddress)) {
            info.mainAddress = info.descAddress;
        }
        Intent intent = new Intent();
        intent.putExtra("address", info);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The animation is built on first use, when tvCity has already been laid out and has a real
     * width. It is then reused for every later toggle of topLayout1.
     */
    private void startAnimation() {

        if (stretchanimation == null && tvCity != null) {
            initAnimation();
        }
        stretchanimation.startAnimation(findViewById(R.id.topLayout1));

    }

    private void initAnimation() {
        // The first argument is 40% of Global.screenWidth, for example 432 for a 1080-pixel
        // screen. The second is tvCity's current laid-out width, which the city listener later
        // updates through setMinSize.
        stretchanimation = new StretchAnimation((int) (Global.screenWidth * 0.4f), tvCity.getWidth(), StretchAnimation.TYPE.HORIZONTAL, 200);
        stretchanimation.setOnAnimationListener(new StretchAnimation.AnimationListener() {
            @Override
            public void animationStart(View v) {
                // tvCity's visibility acts as the mode flag: visible means keyword mode, so the
                // animation switches to city mode, and the else branch switches back.
                if (tvCity.getVisibility() == View.VISIBLE) {
                    tvCity.setVisibility(View.INVISIBLE);
                    etCity.setVisibility(View.VISIBLE);
                    tvAddress.setVisibility(View.VISIBLE);
                    etAddress.setVisibility(View.INVISIBLE);
                    viewRequestFocus(etCity);
                    switchCityViewMode();
                } else {
                    tvCity.setVisibility(View.VISIBLE);
                    etCity.setVisibility(View.GONE);
                    tvAddress.setVisibility(View.GONE);
                    etAddress.setVisibility(View.VISIBLE);
                    viewRequestFocus(etAddress);
                    switchAddressViewMode();
                }
            }

            @Override
            public void animationEnd(View v) {
            }
        });
    }

    /**
     * 选择城市
     */
    private void switchCityViewMode() {

        // tvAddress shows the typed keyword, or else the caller's hint, or else "输入关键字". Clearing
        // etCity fires its watcher with an empty string, which resets the fragment's filter.
        String text = etAddress.getText().toString();
        tvAddress.setText(TextUtils.isEmpty(text) ?
                (TextUtils.isEmpty(hint) ? "输入关键字" : hint) : text
        );
        etCity.setText("");
        flCityContent.setVisibility(View.VISIBLE);
        flAddressContent.setVisibility(View.GONE);

        //隐藏常用地址栏
        setShowUsuallyAddress(false);
    }

    /**
     * 选择关键词
     */
    private void switchAddressViewMode() {

        //显示页面
        if (!TextUtils.isEmpty(currentCityCn)) {
            tvCity.setText(currentCityCn);
        } else {
            tvCity.setText("选择城市");
        }

        flCityContent.setVisibility(View.GONE);
        flAddressContent.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(etAddress.getText().toString())) {
            setShowUsuallyAddress(false);
        } else {
            setShowUsuallyAddress(true);
        }

    }

    /**
     * Launched from a fragment so the result goes back to that fragment. The extra keys must match
     * the ones onCreate reads.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void startFromThisActivity(Fragment fragment, String hint, boolean isShowUsuallyAddress, int request) {
        Intent intent = new Intent(fragment.getActivity(), QueryAddressActivity.class);
        intent.putExtra("hint", hint);
        intent.putExtra("isShowUsuallyAddress", isShowUsuallyAddress);
        fragment.startActivityForResult(intent, request);
    }

    //开启定位，此方法只定位一次，定位完成后，停止定位
    private void startLocation() {
        //获取用户的定位信息
        MyLocationManager.getInstance().startLocation(locationListener = new AMapLocationListener() {
            // Called by MyLocationManager; startLocation is given 2000 along with this listener.
            @Override
            public void onLocationChanged(AMapLocation location) {
                // The progress bar is hidden on every callback, even a null location.
                contentProgressBar.setVisibility(View.GONE);
                if (location != null) {
                    // An error code of 0 means the fix succeeded; any other code only shows a
                    // toast with that code.
                    if (location.getErrorCode() == 0) {// 定位成功回调信息，设置相关消息
                        myCurrentLocation = new AddressInfo();
                        myCurrentLocation.mainAddress = "我的位置";
                        myCurrentLocation.descAddress = location.getAddress();
                        myCurrentLocation.latitude = location.getLatitude();
                        myCurrentLocation.longitude = location.getLongitude();
                        myCurrentLocation.cityCode = location.getCityCode();
                        myCurrentLocation.definiteAddress = location.getAoiName();
                        // The location is placed at the head of the shared list. The list is
                        // redrawn only if the adapter still holds that list, so a search-result
                        // list on screen is not replaced.
                        addressInfoList.add(0, myCurrentLocation);
                        if (adapter.getList() == addressInfoList) {
                            adapter.refreshList(addressInfoList);
                        }
                    } else {
                        //定位失败
                        ToastUtil.showShort("定位失败，错误码是" + location.getErrorCode());
                    }
                    //停止定位
                    MyLocationManager.getInstance().stopLocation(this);
                    locationListener = null;
                }
            }
        }, 2000);
    }

    /**
     * Result callback of searchPOIAsyn. Here rCode 0 is treated as success, and anything else only
     * shows a toast with the code.
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        if (rCode == 0) {
            if (poiResult != null && poiResult.getQuery() != null) {// 搜索poi的结果
                // Drops responses to earlier keywords. Only the query stored by the latest
                // searchByKeyword call, or one equal to it, is shown.
                if (poiResult.getQuery().equals(poiQuery)) {// 是否是同一条
                    List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    if (poiItems != null && poiItems.size() > 0) {
                        ArrayList<AddressInfo> list = new ArrayList<>();
                        for (PoiItem poiItem : poiItems) {
                            AddressInfo info = new AddressInfo();
                            info.mainAddress = poiItem.getTitle();
                            info.descAddress = poiItem.getSnippet();
                            info.latitude = poiItem.getLatLonPoint().getLatitude();
                            info.longitude = poiItem.getLatLonPoint().getLongitude();

                            info.cityCode = poiItem.getCityCode();
                            info.aDName = poiItem.getAdName();

                            list.add(info);
                        }
                        // An empty entry with itemType 1 is appended after the POIs as the "more"
                        // row that the item-click listener handles.
                        AddressInfo moreInfo = new AddressInfo();
                        moreInfo.itemType = 1;
                        list.add(moreInfo);
                        if (llUsuallyAddress.getVisibility() == View.VISIBLE) {
                            setShowUsuallyAddress(false);
                        }
                        showContentListView();
                        // The adapter gets the query's keyword along with the new list, which
                        // replaces the shared default list in the adapter.
                        adapter.setKeyword(poiQuery.getQueryString());
                        adapter.refreshList(list);
                    } else {
                        showNoQueryResultLayout();
                    }
                } else if (poiQuery != null) {
                    showNoQueryResultLayout();
                }
            } else {
                showNoQueryResultLayout();
            }
        } else {
            ToastUtil.show("搜索错误，错误码[" + rCode + "]，请重试", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 根据关键字搜索
     */
    private void searchByKeyword(String keyword) {
        // The search is limited to currentCityCn and returns up to 20 POIs from page currentPage.
        // The result arrives on this activity's onPoiSearched.
        poiQuery = new PoiSearch.Query(keyword, null, currentCityCn);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        poiQuery.setPageSize(20);// 设置每页最多返回多少条poiItem
        poiQuery.setPageNum(currentPage);// 设置查第一页
        PoiSearch poiSearch = new PoiSearch(this, poiQuery);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    /**
     * tvAddress and tvCity both run the same toggle animation; the current visibility of tvCity
     * decides the direction.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel: {
                finish();
                break;
            }
            case R.id.tvAddress:
                startAnimation();
                break;
            case R.id.tvCity:
                startAnimation();
                break;
            // Not logged in opens login (REQUEST_LOGIN). Logged in with no home set opens
            // UsuallyAddressActivity (REQUEST_COMMON_ADDRESS). A set home is returned only when
            // both coordinates are greater than 0.0, so a record with 0.0/0.0 shows the error
            // toast instead.
            case R.id.llHome: {
                if (GApp.instance().getUserInfo() == null) {
                    IntentUtils.startActivityForResult(this, LoginActivity.class, REQUEST_LOGIN);
                } else {
                    if (homeInfo != null) {
                        //判断是否有经纬度
                        if (homeInfo != null && homeInfo.latitude > 0.0 &&
                                homeInfo.longitude > 0.0) {
                            returnResult(homeInfo);
                        } else {
                            ToastUtil.showShort("数据出错，请重新选择");
                        }
                    } else {
                        UsuallyAddressActivity.startFromThisActivity(this, REQUEST_COMMON_ADDRESS);
                    }
                }

                break;
            }
            // Same flow as home, applied to companyInfo.
            case R.id.llCompany: {
                if (GApp.instance().getUserInfo() == null) {
                    IntentUtils.startActivityForResult(this, LoginActivity.class, REQUEST_LOGIN);
                } else {
                    if (companyInfo != null) {
                        //判断是否有经纬度
                        if (companyInfo != null && companyInfo.latitude > 0.0 &&
                                companyInfo.longitude > 0.0) {
                            returnResult(companyInfo);
                        } else {
                            ToastUtil.showShort("数据出错，请重新选择");
                        }
                    } else {
                        UsuallyAddressActivity.startFromThisActivity(this, REQUEST_COMMON_ADDRESS);
                    }
                }
                break;
            }
        }
    }

    /**
     * GET_COMMON_ADDRESS is a network token, separate from the handler's message codes, even
     * though both equal 1. On success the parsed values are also written to preferences for the
     * next launch, and on a failed result both are cleared. Either way the labels are refreshed.
     */
    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case GET_COMMON_ADDRESS:
                if (resultData.isSuccess()) {
                    CommonAddressParser commonAddressParser = (CommonAddressParser) resultData.inflater();
                    homeInfo = commonAddressParser.homeInfo;
                    companyInfo = commonAddressParser.companyInfo;
                    saveAddressData();
                } else {
                    homeInfo = null;
                    companyInfo = null;
                }
                setHomeAndCompany();
                break;
        }
    }

    /**
     * A failed request clears both addresses and resets the labels to their "set address" prompts.
     */
    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
        switch (token) {
            case GET_COMMON_ADDRESS:
                homeInfo = null;
                companyInfo = null;
                setHomeAndCompany();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsUtils.handlerStatistics("search");
    }

    /**
     * Pending messages are removed and the handler is set to null, so no debounced search or list
     * rebuild runs after destroy. A location request that never reported is stopped here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeMessages(HANDLER_KEYWORD);
            handler.removeMessages(HANDLER_NO_KEYWORD);
            handler = null;
        }
        if (locationListener != null) {
            MyLocationManager.getInstance().stopLocation(locationListener);
            locationListener = null;
        }

    }

    /**
     * A "more" result is passed straight to returnResult whenever data is non-null. A
     * common-address result rereads the preference cache and relabels. A login result fetches the
     * addresses only if a user is now logged in.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_MORE:
                if (data != null) {
                    AddressInfo info = (AddressInfo) data.getSerializableExtra("address");
                    returnResult(info);
                }

                break;
            case REQUEST_COMMON_ADDRESS:
                getCommonAddress();
                setHomeAndCompany();
                break;

            case REQUEST_LOGIN:
                if (GApp.instance().getUserInfo() != null) {
                    requestCommonAddress();
                }
                break;
        }
    }

    /**
     * 是否显示常用地址
     *
     * @param isShow
     */
    private void setShowUsuallyAddress(boolean isShow) {
        if (isShow) {
            if (llUsuallyAddress.getVisibility() != View.VISIBLE) {
                llUsuallyAddress.setVisibility(View.VISIBLE);
            }
        } else {
            if (llUsuallyAddress.getVisibility() != View.GONE) {
                llUsuallyAddress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示请求进度
     */
    private void showContentProgressView() {
        contentProgressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        noQueryResultLayout.setVisibility(View.GONE);
    }

    /**
     * 显示内容列表
     */
    private void showContentListView() {
        contentProgressBar.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        noQueryResultLayout.setVisibility(View.GONE);
    }

    /**
     * 没有查询到结果展示
     */
    private void showNoQueryResultLayout() {
        // The common-address bar is also hidden, so the no-result layout is not shown beneath it.
        if (llUsuallyAddress != null) {
            if (llUsuallyAddress.getVisibility() == View.VISIBLE) {
                setShowUsuallyAddress(false);
            }
        }

        contentProgressBar.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        noQueryResultLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Both cached strings must be non-empty, or neither field changes. Company is parsed before
     * home, so if only the home JSON is malformed, companyInfo is updated while homeInfo keeps its
     * old value.
     */
    private void getCommonAddress() {
        String company = UserPrefManager
                .getPrefString("pref.key.common.address_company", "");
        String home = UserPrefManager
                .getPrefString("pref.key.common.address_home", "");
        if (!TextUtils.isEmpty(company) && !TextUtils.isEmpty(home)) {
            JSONObject companyJ;
            try {
                companyJ = new JSONObject(company);
                companyInfo = CommonAddressParser.getCommonAddress(companyJ);
                JSONObject homeJ = new JSONObject(home);
                homeInfo = CommonAddressParser.getCommonAddress(homeJ);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * getCommonAddress reads these values back with new JSONObject, so the round trip works only
     * if AddressInfo.toString yields a JSON object. A null entry leaves its old cached value in
     * place.
     */
    private void saveAddressData() {
        if (homeInfo != null) {
            UserPrefManager.setPrefString("pref.key.common.address_home", homeInfo.toString());
        }

        if (companyInfo != null) {
            UserPrefManager.setPrefString("pref.key.common.address_company", companyInfo.toString());
        }
    }

    /**
     * An entry that is null or has an empty mainAddress shows the prompt text instead.
     */
    private void setHomeAndCompany() {
        if (homeInfo != null && !TextUtils.isEmpty(homeInfo.mainAddress)) {
            tvHome.setText(homeInfo.mainAddress);
        } else {
            tvHome.setText("设置家地址");
        }
        if (companyInfo != null && !TextUtils.isEmpty(companyInfo.mainAddress)) {
            tvCompany.setText(companyInfo.mainAddress);
        } else {
            tvCompany.setText("设置公司地址");
        }
    }

    /**
     * The response comes back through onSuccess or onFailure with token GET_COMMON_ADDRESS.
     */
    private void requestCommonAddress() {
        UrlHttpManager.getInstance().getCommonAddress(this, GET_COMMON_ADDRESS);
    }

    /**
     * The view is made focusable first so that a plain container, such as an edit field's parent,
     * can take focus away from the field.
     */
    private void viewRequestFocus(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }
}
