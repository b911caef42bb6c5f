/*
 * Shows a city picker: a list of all known cities sorted by their sort field, with a header that
 * holds the current GPS city and a grid of hot cities. Hot cities come from the network, then from
 * the JSON cached after the last successful fetch, then from a built-in list, and the grid is
 * refilled each time one of these arrives. Typing a keyword goes through the handler, which hides
 * or restores the header and filters the list by Chinese name or pinyin. Taps on a list row, a hot
 * city or the GPS row all end in setResultInfo, which passes the chosen city to the registered
 * listener.
 */
package com.galnero.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.galnero.GApp;
import com.galnero.R;
import com.galnero.common.data.PrefManager;
import com.galnero.common.utils.CharacterParser;
import com.galnero.common.widget.InnerGridView;
import com.galnero.entity.HotCityInfo;
import com.galnero.entity.SortCityInfo;
import com.galnero.methods.MyLocationManager;
import com.galnero.methods.pinyin.PinyinHelper;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.HotCityListParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.activity.CityActivity;
import com.galnero.ui.adapter.CityListAdapter;
import com.galnero.ui.adapter.LocationHotCityAdapter;
import com.galnero.ui.base.BaseFragment;
import com.galnero.ui.view.indexlistview.SideBar;
import com.galnero.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CityFragment extends BaseFragment implements View.OnClickListener, UrlHttpListener {

    /**
     * Backing list of the hot city grid adapter; it is cleared and refilled in place so the
     * adapter keeps the same list object.
     */
    private List<SortCityInfo> hotCityList = new ArrayList<SortCityInfo>();// 热门城市
    /**
     * Full city list filled by refreshDate; filtering builds new lists from it and never changes
     * it.
     */
    private ArrayList<SortCityInfo> cityList = new ArrayList<SortCityInfo>();// 正常城市
    private CityListAdapter adapter;
    private LocationHotCityAdapter locationHotCityAdapter;
    private SideBar indexListViewSidebar;
    private TextView indexListViewDialog;
    private CharacterParser characterParser;
    private ListView listView;
    private View mHeadView;
    private TextView tvHotTitle;
    private TextView tvCityName;
    private View llGpsLocation;
    private InnerGridView gvHotCity;
    private UrlHttpManager httpManager;
    private static final int TOKEN_HOT_CITY = 1;
    private View searchNoDataLayout;
    /**
     * Tracks whether the header is currently expanded, so the padding is changed only when the
     * state flips and not on every keystroke.
     */
    private boolean mHotCityViewIsShow = true;// 热门城市默认是显示的
    /**
     * When false, the hot city request is skipped, setHotCityData does nothing and the header
     * never collapses while searching.
     */
    private boolean isNeedLoadHotCity = true; // 是否需要加载热门城市
    /**
     * Cache from Chinese city name to the name joined with its full pinyin and its pinyin
     * initials, built lazily during filtering so each name is converted only once.
     */
    private HashMap<String, String> pinyinMap = new HashMap<String, String>();
    private static final int HANDLER_DELAY_FILTER_LIST = 2;
    private SortCityInfo gpsInfo;

    /**
     * Created with no looper argument, so it posts to the thread that constructs the fragment;
     * filtering and view changes happen there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case HANDLER_DELAY_FILTER_LIST:
                    String keyStr = (String) msg.obj;
                    // Hides the header by giving it a negative top padding equal to its height and
                    // shows it again with a positive one; for example, a 300px header gets padding
                    // -300 while a keyword is typed and 300 once the box is empty again.
                    if (isNeedLoadHotCity) {
                        if (keyStr.length() == 0 && mHotCityViewIsShow == false) {// 恢复热门城市列表
                            mHeadView
                                    .setPadding(0, mHeadView.getHeight(), 0, 0);// 显示
                            mHotCityViewIsShow = true;
                        } else if (keyStr.length() != 0 && mHotCityViewIsShow) {// 隐藏热门城市列表
                            mHeadView
                                    .setPadding(0, -mHeadView.getHeight(), 0, 0);// 隐藏
                            mHotCityViewIsShow = false;
                        }
                    }
                    // Runs for every keyword, including an empty one, which restores the full
                    // list.
                    filterDataByKeyStr(keyStr);
                    break;
            }
        }
    };

    @Override
    protected View initView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.fragment_city, null);

        httpManager = UrlHttpManager.getInstance();
        indexListViewDialog = (TextView) rootView.findViewById(R.id.indexListViewDialog);
        indexListViewSidebar = (SideBar) rootView.findViewById(R.id.indexListViewSidebar);
        searchNoDataLayout = rootView.findViewById(R.id.searchNoDataLayout);
        ((TextView) searchNoDataLayout.findViewById(R.id.noDataTextView))
                .setText("暂无搜索结果，请输入其他城市区域");
        characterParser = CharacterParser.getInstance();
        // 初始化listview
        listView = (ListView) rootView.findViewById(R.id.listView);

        initHeadView();

        // The header sits at list position 0, so every row index seen by click and section
        // handling is shifted by getHeaderViewsCount.
        listView.addHeaderView(mHeadView); // 加上热门城市的列表headView
        // 初始化listvie数据源
        adapter = new CityListAdapter(getActivity(), null);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setAdapter(adapter);
        indexListViewSidebar.setTextView(indexListViewDialog);

        // 设置右侧触摸监听
        indexListViewSidebar
                .setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

                    @Override
                    public void onTouchingLetterChanged(String s) {

                        // 该字母首次出现的位置
                        int position = adapter.getPositionForSection(s.charAt(0));
                        if (position != -1) {
                            listView.setSelection(position + listView.getHeaderViewsCount());
                        } else if (s.charAt(0) == '热' || s.charAt(0) == '定') {
                            listView.setSelection(0);
                        }

                    }
                });

        return rootView;
    }

    /**
     * 初始化头部view
     */
    private void initHeadView() {
        // Inflated apart from the list so it can be added as a header; the hot city adapter is
        // bound to hotCityList, which later code refills in place.
        mHeadView = View.inflate(getActivity(), R.layout.city_head_view, null);
        tvHotTitle = (TextView) mHeadView.findViewById(R.id.tvHotTitle);
        tvCityName = (TextView) mHeadView.findViewById(R.id.tvCityName);
        // 热门城市 gridview
        gvHotCity = (InnerGridView) mHeadView.findViewById(R.id.gvHotCity);
        llGpsLocation = mHeadView.findViewById(R.id.llGpsLocation);
        locationHotCityAdapter = new LocationHotCityAdapter(hotCityList);
        gvHotCity.setAdapter(locationHotCityAdapter);
        gvHotCity.setSelector(new ColorDrawable(0));// 去掉选中背景

        locationHotCityAdapter.setOnHotCityClickListener(new LocationHotCityAdapter.OnHotCityClickListener() {

            @Override
            public void onHotCityClick(int position) {
                // Reads from the adapter's own list, the same object as hotCityList, so the
                // position matches the grid cell that was tapped.
                SortCityInfo info = locationHotCityAdapter.getList().get(position);
                setResultInfo(info);
            }
        });

        llGpsLocation.setOnClickListener(this);
    }

    /**
     * 是否显示热门城市
     * 
     * @param isShow
     */
    public void setShowHotData(boolean isShow) {
        isNeedLoadHotCity = isShow;
        if (mHeadView != null) {
            if (!isNeedLoadHotCity) { // 不显示
                hotCityList.clear();
                locationHotCityAdapter.notifyDataSetChanged();
                tvHotTitle.setVisibility(View.GONE);
            } else { // 需要显示热门城市
                // Refills the grid from the cache or the built-in defaults, because a null list
                // never uses network data here.
                setHotCityData(null);
                tvHotTitle.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void initData() {
        // Asks the network for hot cities and at once fills the grid from the cache or defaults,
        // so the grid is not empty while the request runs; onSuccess or onFailure replaces the
        // data later.
        if (isNeedLoadHotCity) {
            requestHotCityList();
            setHotCityData(null);
        }
        getGpsLocation();
        refreshDate();
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     * 
     * @param filterStr
     */
    public void refreshListViewByKeyword(String filterStr) {
        // Removes any keyword still waiting so only the latest one is filtered, then posts it with
        // no delay so the work runs on the handler's thread.
        mHandler.removeMessages(HANDLER_DELAY_FILTER_LIST);
        Message msg = new Message();
        msg.what = HANDLER_DELAY_FILTER_LIST;
        msg.obj = filterStr;
        mHandler.sendMessageDelayed(msg, 0);
    }

    /**
     * 设置热门城市的数据。
     * 
     * @param list
     */
    private void setHotCityData(List<HotCityInfo> list) {
        if (!isNeedLoadHotCity) {
            return;
        }
        String cacheJson = PrefManager.getPrefString("pref.key.hot.city.list", "");
        if ((list == null || list.size() == 0) && !TextUtils.isEmpty(cacheJson)) {
            HotCityListParser cacheParser = new HotCityListParser();
            cacheParser.parser(cacheJson);
            list = cacheParser.hotCityList;
        }
        List<SortCityInfo> sortList = null;
        if (list != null) {
            sortList = new ArrayList<SortCityInfo>();
            int count = list.size();
            for (int i = 0; i < count; i++) {
                HotCityInfo hotCityInfo = list.get(i);
                SortCityInfo info = new SortCityInfo();
                info.cityNameCn = hotCityInfo.name;
                info.cityCode = hotCityInfo.code;
                // Every hot city gets the same sort label so it groups as one section.
                info.sort = "热门城市";
                sortList.add(info);
            }
        } else {
            sortList = getHotCityList();
        }

        hotCityList.clear();
        if (sortList != null) {
            hotCityList.addAll(sortList);
        }
        locationHotCityAdapter.notifyDataSetChanged();
    }

    /**
     * 更新一般城市列表的数据，并显示
     */
    protected void refreshDate() {
        ArrayList<SortCityInfo> list = new ArrayList<SortCityInfo>();

        HashMap<String, SortCityInfo> allCitys = MyLocationManager.getInstance().getCityMap();
        Iterator<Map.Entry<String, SortCityInfo>> it = allCitys.entrySet().iterator();
        // 遍历所有的城市信息
        Map.Entry<String, SortCityInfo> entry;
        while (it.hasNext()) {
            entry = it.next();
            list.add(entry.getValue());
        }
        // 通过sort字段排序
        Collections.sort(list, new Comparator<SortCityInfo>() {

            @Override
            public int compare(SortCityInfo o1, SortCityInfo o2) {
                return o1.sort.compareTo(o2.sort);
            }
        });
        // Appends instead of replacing, so cityList keeps whatever it held before this call.
        cityList.addAll(list);
        adapter.refreshView(cityList);
        dismissDialog();
    }

    private void requestHotCityList() {
        // 调用获取热门城市的接口
        httpManager.getHotCityList(this, TOKEN_HOT_CITY);
    }

    /**
     * 根据关键字过滤数据，并更新ListView
     * 
     * @param keystr
     */
    private void filterDataByKeyStr(String keystr) {
        // Restores the list view first so the no-data layout left by a previous keyword does not
        // remain.
        searchNoDataLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        if (TextUtils.isEmpty(keystr)) {
            adapter.refreshView(cityList);
        } else {
            final String key = keystr.toLowerCase();
            final ArrayList<SortCityInfo> filterDateList = new ArrayList<SortCityInfo>();
            for (SortCityInfo city : cityList) {
                String cityAreaStr = city.cityNameCn;
                if (!pinyinMap.containsKey(cityAreaStr)) {
                    pinyinMap.put(cityAreaStr,
                            cityAreaStr + PinyinHelper.getFullPinYin(cityAreaStr)
                                    + PinyinHelper.getFirstPinYin(cityAreaStr));
                }
                if (pinyinMap.get(cityAreaStr).contains(key) && !filterDateList.contains(city)) {
                    filterDateList.add(city);
                }
            }

            if (filterDateList.size() > 0) {
                adapter.refreshView(filterDateList);
            } else {
                searchNoDataLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * ListView的条目点击事件
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Subtracts one for the header row; it reads from the adapter's current list, so a
            // click during filtering returns the filtered city.
            SortCityInfo info = adapter.getList().get(position - 1);
            setResultInfo(info);
        }
    };

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.llGpsLocation: // gps选择的条目点击事件
                // gpsInfo stays null until a saved or located city code resolves, and until then
                // taps on the GPS row are ignored.
                if (gpsInfo != null) {
                    adapter.notifyDataSetChanged();
                    setResultInfo(gpsInfo);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {

        dismissDialog();

        switch (token) {
            case TOKEN_HOT_CITY: { // 热门城市解析
                if (resultData.isSuccess()) {
                    // Saves the raw data string under the same key that setHotCityData reads, so a
                    // later failure or cold start falls back to this fetch.
                    HotCityListParser hotCityP = (HotCityListParser) resultData.inflater();
                    PrefManager.setPrefString("pref.key.hot.city.list",
                            resultData.getDataStr());

                    setHotCityData(hotCityP.hotCityList);

                }

                break;
            }
        }

    }

    @Override
    public void onFailure(final int responseCode, final String errorDesc, final int taskId,
            final int token, final BaseError error) {
        dismissDialog();

        switch (token) {
            case TOKEN_HOT_CITY: // 拿不到热门城市，就取上次保存的json解析
                // A null list makes setHotCityData use the cached JSON, or the defaults when
                // nothing is cached.
                setHotCityData(null);
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 获取Gps的城市信息，通过gps获取
     */
    private void getGpsLocation() {

        // Shows the saved GPS city at once, then starts a location request; the callback replaces
        // it only when the located code is non-empty and differs from the one shown.
        String gpsCityCode = MyLocationManager.getInstance().getGpsCityCode();

        if (!StringUtil.isEmptyString(gpsCityCode)) {
            SortCityInfo currentGpsInfo = MyLocationManager.getInstance().getCityInfoByCode(
                    gpsCityCode);
            gpsInfo = currentGpsInfo.clone();
            tvCityName.setText(gpsInfo.cityNameCn);
        }
        MyLocationManager.getInstance().startLocation(new AMapLocationListener() {

            @Override
            public void onLocationChanged(AMapLocation location) {
                if (!TextUtils.isEmpty(location.getCityCode()) && (gpsInfo == null || !location.getCityCode().equals(gpsInfo.cityCode))) {

                    SortCityInfo currentGpsInfo = MyLocationManager.getInstance()
                            .getCityInfoByCode(location.getCityCode());
                    MyLocationManager.getInstance().setCurrentCityCode(location.getCityCode());
                    gpsInfo = currentGpsInfo.clone();
                    // 将获取的城市信息付给GPS城市变量，并显示
                    tvCityName.setText(gpsInfo.cityNameCn);

                }
                // Stops this listener after its first callback, whether the city changed or not,
                // so each call gives one fix.
                MyLocationManager.getInstance().stopLocation(this);
            }
        }, -1);
    }

    /**
     * 选择城市之后执行的方法，需外部实现
     * 
     * @param info
     */
    private void setResultInfo(SortCityInfo info) {
        // Does nothing when no listener is registered.
        if (listener != null) {
            listener.result(info);
        }
    }

    /**
     * 如果本地没有缓存或者获取网络没有初始化热门城市的话，给个默认的值
     * 
     * @return
     */
    private List<SortCityInfo> getHotCityList() {
        ArrayList<SortCityInfo> list = new ArrayList<SortCityInfo>();
        SortCityInfo info = new SortCityInfo();
        info.cityNameCn = "北京";
        info.cityCode = "010";
        info.sort = "热门城市";
        list.add(info);

        info = new SortCityInfo();
        info.cityNameCn = "上海";
        info.cityCode = "021";
        info.sort = "热门城市";
        list.add(info);

        info = new SortCityInfo();
        info.cityNameCn = "广州";
        info.cityCode = "020";
        info.sort = "热门城市";
        list.add(info);

        info = new SortCityInfo();
        info.cityNameCn = "深圳";
        info.cityCode = "0755";
        info.sort = "热门城市";
        list.add(info);

        info = new SortCityInfo();
        info.cityNameCn = "重庆";
        info.cityCode = "023";
        info.sort = "热门城市";
        list.add(info);

        info = new SortCityInfo();
        info.cityNameCn = "成都";
        info.cityCode = "028";
        info.sort = "热门城市";
        list.add(info);

        info = new SortCityInfo();
        info.cityNameCn = "杭州";
        info.cityCode = "0571";
        info.sort = "热门城市";
        list.add(info);
        return list;
    }

    private OnGetResultListener listener;

    /**
     * Gets the chosen city from any of the three selection paths.
     */
    public interface OnGetResultListener {
        void result(SortCityInfo info);
    }

    public void setOnGetResultListener(OnGetResultListener listener) {
        this.listener = listener;
    }

    public static void startThisActivityForResult(Activity activity, int requestCode) {
        Intent i = new Intent(activity, CityActivity.class);

        activity.startActivityForResult(i, requestCode);
    }

    /**
     * Uses the application context for the intent so it does not depend on the fragment's host
     * activity.
     */
    public static void startThisActivityForResult(Fragment fragment, int requestCode) {
        Intent i = new Intent(GApp.instance().getApplicationContext(), CityActivity.class);

        fragment.startActivityForResult(i, requestCode);
    }

}
