/*
 * Filters a passed-in list of cities and districts by keyword and returns the one the user picks.
 * The nested list is flattened once, and input is matched 300 ms after typing stops against each
 * name plus its full pinyin and initials, which are cached per name. Without choose-area mode only
 * city entries match and a tap returns the entry. In that mode, a tapped city opens
 * ChooseCityAreaActivity for its group and the district chosen there is passed back. A tapped
 * district is returned directly. The result is sent under RESULT_AREA_INFO_KEY.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.entity.CityAreaInfo;
import com.galnero.methods.Tag;
import com.galnero.methods.pinyin.PinyinHelper;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.adapter.SearchCityAreaAdapter;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索城市区域
 */
@Tag(getTagName = "SearchCityAreaActivity")
public class SearchCityAreaActivity extends SecondaryActivity {
    /**
     * Nested list from the "areaList" extra. An inner list is matched to a city by the cityCode of
     * its first element when opening the district picker.
     */
    private ArrayList<ArrayList<CityAreaInfo>> areaList;
    /**
     * Flat list built from areaList; filtering always scans this list.
     */
    private ArrayList<CityAreaInfo> cityAreaList;
    private EditText etSearch;
    private ListView listView;
    private SearchCityAreaAdapter cityAdapter;
    private View noDataLayout;  // 城市搜索无数据的布局
    private static final int HANDLER_SHOW_KEYBOARD = 1;//显示软键盘
    private static final int HANDLER_DELAY_FILTER_LIST = 2;// 在输入框输入后，延迟加载（匹配）列表
    /**
     * Request code for ChooseCityAreaActivity, checked in onActivityResult.
     */
    private static final int RESULT_CHOOSE_AREA = 1;//选择区域
    public static final String RESULT_AREA_INFO_KEY = "areaInfo";
    // 匹配对应城市的拼音
    private HashMap<String, String> pinyinMap = new HashMap<String, String>();

    /**
     * When false, only entries with areaId at most 0 take part in matching, so only cities can be
     * found.
     */
    private boolean isChooseArea = false;//是否选择区域

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_city_area);
        Intent intent = getIntent();
        // Unchecked cast of the extra put by startThisActivityForResult.
        areaList = (ArrayList<ArrayList<CityAreaInfo>>) intent.getSerializableExtra("areaList");
        isChooseArea = intent.getBooleanExtra("isChooseArea", false);

        initView();
        initData();
    }

    private void initView() {
        setTitleView("搜索城市区域", null);
        etSearch = (EditText) findViewById(R.id.etSearch);
        listView = (ListView) findViewById(R.id.listView);
        noDataLayout = findViewById(R.id.searchNoDataLayout);
        TextView tv = (TextView) (noDataLayout.findViewById(R.id.noDataTextView));
        tv.setText("暂无搜索结果，请输入其他城市区域");

        cityAdapter = new SearchCityAreaAdapter(this);
        listView.setAdapter(cityAdapter);
        listView.setOnItemClickListener(listViewItemClickEvent);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removing the pending message means only text left unchanged for 300 ms is
                // filtered.
                handler.removeMessages(HANDLER_DELAY_FILTER_LIST);
                Message msg = new Message();
                msg.what = HANDLER_DELAY_FILTER_LIST;
                msg.obj = s.toString();
                // 300毫秒过后进行过滤匹配
                handler.sendMessageDelayed(msg, 300);
            }
        });
    }

    private void initData() {
        //把传过来的地址列表转换成一维列表
        cityAreaList = cityAdapter.getChangeList(areaList);
        // The list starts empty; rows appear only after a keyword is typed.
        cityAdapter.refreshList(null);
    }

    /**
     * 按关键字筛选列表
     */
    private void refreshFilterList(String keyword) {
        // An empty keyword shows the list again with no rows, hiding the no-data layout.
        if (TextUtils.isEmpty(keyword)) {
            showListView();
            cityAdapter.refreshList(null);
        } else {
            // The keyword is lowercased; the match is a plain substring test against the cached
            // string.
            String s = keyword.toLowerCase();
            ArrayList<CityAreaInfo> newList = new ArrayList<CityAreaInfo>();
            for (CityAreaInfo areaInfo : cityAreaList) {
                if (isChooseArea || areaInfo.areaId <= 0) {//选择区域时全部参与匹配，否则只匹配城市
                    String cityAreaStr;
                    // District entries match on city name plus district name, so typing the city
                    // name also finds that city's districts.
                    if (areaInfo.areaId > 0) {
                        cityAreaStr = areaInfo.cityName + areaInfo.areaName;
                    } else {
                        cityAreaStr = areaInfo.cityName;
                    }
                    // Each match string is built once per name and reused on later keystrokes, so
                    // pinyin conversion is not repeated.
                    if (!pinyinMap.containsKey(cityAreaStr)) {
                        pinyinMap.put(cityAreaStr, cityAreaStr + PinyinHelper.getFullPinYin(cityAreaStr) + PinyinHelper.getFirstPinYin(cityAreaStr));
                    }
                    if (pinyinMap.get(cityAreaStr).contains(s)) {
                        newList.add(areaInfo);
                    }
                }
            }

            // No match shows the no-data layout and leaves the adapter's old rows in place behind
            // it.
            if (newList.size() > 0) {
                showListView();
                cityAdapter.refreshList2(newList);
            } else {
                showNoSearchDataLayout();
            }

        }
    }

    /**
     * 显示列表
     */
    private void showListView() {
        listView.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
    }

    /**
     * 显示空布局
     */
    private void showNoSearchDataLayout() {
        listView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 返回选中的城市或行政区域
     */
    private void setResultOk(CityAreaInfo cityAreaInfo) {
        Intent intent = new Intent();
        intent.putExtra(RESULT_AREA_INFO_KEY, cityAreaInfo);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * listiView的列表项点击事件
     */
    private AdapterView.OnItemClickListener listViewItemClickEvent = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            CityAreaInfo areaInfo = cityAdapter.getItem(position);
            if (areaInfo != null) {
                if (isChooseArea) { // 选择行政区域 ， 需要进入区域选择界面
                    // Only an id of exactly 0 opens the district picker. Any other id, including a
                    // negative one, is returned as it is.
                    if (areaInfo.areaId == 0) {//如果行政区域id是0的话，说明是一个城市 ，id大于0是行政区域
                        for (ArrayList<CityAreaInfo> mList : areaList) {
                            // The first group whose leading entry has the same cityCode is passed
                            // as a one-group list. If no group matches, the tap does nothing.
                            if (mList.size() > 0 && mList.get(0).cityCode == areaInfo.cityCode) {
                                ArrayList<ArrayList<CityAreaInfo>> newList = new ArrayList<ArrayList<CityAreaInfo>>();
                                newList.add(mList);
                                ChooseCityAreaActivity.startThisActivityForResult(
                                        SearchCityAreaActivity.this,
                                        "选择区域",
                                        2,
                                        newList,
                                        RESULT_CHOOSE_AREA
                                );
                                break;
                            }
                        }
                    } else {//用户选择了行政地址，返回调用页面
                        setResultOk(areaInfo);
                    }
                } else { // 筛选城市 直接返回所选项
                    setResultOk(areaInfo);
                }
            }
        }
    };

    @Override
    public void onSuccess(ResultData resultData, int serviceTaskId, int resultCode) {

    }

    @Override
    public void onFailure(int errorType, String errorDesc, int serviceTaskId, int resultCode, BaseError error) {

    }

    @Override
    public void onRetryClick() {

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_SHOW_KEYBOARD://展示键盘
                    Utils.showSoftInputMethod(etSearch);
                    break;
                case HANDLER_DELAY_FILTER_LIST:// 延迟过滤匹配列表
                    String keyStr = (String) msg.obj;
                    refreshFilterList(keyStr);
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard is shown after a 200 ms delay on every resume.
        handler.sendEmptyMessageDelayed(HANDLER_SHOW_KEYBOARD, 200);
    }

    @Override
    public void onPause() {
        super.onPause();
        Utils.hideSoftInputMethod(etSearch);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result is relayed; cancelling the district picker leaves this screen open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RESULT_CHOOSE_AREA://选择区域的回调
                    // The chosen district is passed to the caller unchanged under the same key.
                    CityAreaInfo areaInfo = (CityAreaInfo) data.getSerializableExtra("areaInfo");
                    setResultOk(areaInfo);
                    break;
            }
        }
    }

    /**
     * 启动Activity
     */
    public static void startThisActivityForResult(Fragment fragment, ArrayList<ArrayList<CityAreaInfo>> areaList, boolean isChooseArea, int requestCode) {
        // Started from a Fragment, so the result is delivered to that fragment's onActivityResult
        // with requestCode.
        Intent intent = new Intent(fragment.getActivity(), SearchCityAreaActivity.class);
        intent.putExtra("areaList", areaList);
        intent.putExtra("isChooseArea", isChooseArea);
        fragment.startActivityForResult(intent, requestCode);
    }
}
