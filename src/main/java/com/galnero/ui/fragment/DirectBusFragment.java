/*
 * Lets the user pick a boarding area and a drop-off area, then opens day selection for that pair.
 * Below the picker it shows past searches as tags and a list of recommended custom lines. Past
 * searches live in one SD-card cache string: JSON-encoded area pairs joined by "@@", newest first.
 * A search from the query button saves its pair and reloads the history, while a search from a
 * history tag does not save. Recommended lines are requested for the current city code when the
 * view is built. They are requested again whenever a city-change event arrives, and each
 * successful reply is cached under a key that includes the city code.
 */
package com.galnero.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galnero.Global;
import com.galnero.R;
import com.galnero.common.data.CacheFromSDUtil;
import com.galnero.entity.CityAreaInfo;
import com.galnero.entity.CustomBusinessInfo;
import com.galnero.entity.DirectBusInfo;
import com.galnero.entity.LineAreaSetInfo;
import com.galnero.entity.RecommendLineInfo;
import com.galnero.event.CurrentCityInfoChangedEvent;
import com.galnero.methods.MyLocationManager;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.CustomBusinessListParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.activity.ChooseCityAreaActivity;
import com.galnero.ui.activity.DaySelectActivity;
import com.galnero.ui.adapter.RecommendLineAdapter;
import com.galnero.ui.adapter.SearchHistoryAdapter;
import com.galnero.ui.base.BaseFragment_v2;
import com.galnero.ui.view.flowlayout.FlowLayout;
import com.galnero.ui.view.flowlayout.TagFlowLayout;
import com.galnero.utils.StringUtil;
import com.galnero.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 点对点：查询+推荐线路
 */
public class DirectBusFragment extends BaseFragment_v2 implements View.OnClickListener, UrlHttpListener<String> {

    /**
     * 请求码：自定义线路
     */
    private static final int REQUEST_CODE_CUSTOM_BUSINESS = 1;
    /**
     * 搜索历史记录长度
     */
    private static final int SEARCH_HISTORY_LENGTH = 10;

    /**
     * The switch, the two area texts and the query button all sit in a list header, not in the
     * fragment's own layout.
     */
    private View ivQuerySwitch;
    private TextView tvQueryOnSite;
    private TextView tvQueryOffSite;
    private ImageView ivQuery;
    /**
     * Written only by onActivityResult; the selection that queries and swaps use is onSiteAreaInfo
     * / offSiteAreaInfo.
     */
    private CityAreaInfo areaOnInfo;//上车地点
    private CityAreaInfo areaOffInfo;//下车地点

    private TextView tvClearHistory;

    /**
     * The current pair used by swap and query; set only through setOnSiteInfo / setOffSiteInfo, so
     * the field and the shown text stay in step.
     */
    private CityAreaInfo onSiteAreaInfo;
    private CityAreaInfo offSiteAreaInfo;

    private ListView lvDirectBus;

    private View searchHistoryView;
    private View searchHeadView;
    /**
     * 历史查询使用的适配器
     */
    private SearchHistoryAdapter searchHistoryAdapter;
    /**
     * 历史查询数据容器
     */
    private List<DirectBusInfo> searchHistoryList;
    /**
     * 存在本地的历史查询字符串
     */
    private String searchHistoryStr;
    /**
     * Used both for the recommendation request and for the cache key of its reply.
     */
    private String cityCode;

    private List<RecommendLineInfo> recommendLineList;
    private RecommendLineAdapter recommendLineAdapter;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_buy_direct_bus, null);
        //注册订阅者
        EventBus.getDefault().register(this);

        // Must be read before findView, because findView ends by sending the request that uses
        // cityCode.
        cityCode = MyLocationManager.getInstance().getCurrentCityCode();
        findView(view);

        return view;
    }

    private void findView(View view) {
        lvDirectBus = (ListView) view.findViewById(R.id.lvDirectBus);

        searchHeadView = View.inflate(getActivity(), R.layout.include_query_text_top, null);

        ivQuerySwitch = searchHeadView.findViewById(R.id.ivQuerySwitch);
        tvQueryOnSite = (TextView) searchHeadView.findViewById(R.id.tvQueryOnSite);
        tvQueryOffSite = (TextView) searchHeadView.findViewById(R.id.tvQueryOffSite);
        ivQuery = (ImageView) searchHeadView.findViewById(R.id.ivQuery);
        // The query header is always the first header; processSearchHistory treats a header count
        // of 1 as meaning only this header is present.
        lvDirectBus.addHeaderView(searchHeadView);
        // 搜索历史
        searchHistoryView = View.inflate(getActivity(), R.layout.include_search_history, null);

        tvClearHistory = (TextView) searchHistoryView.findViewById(R.id.tvClearHistory);
        TagFlowLayout historyFlow = (TagFlowLayout) searchHistoryView.findViewById(R.id.historyFlow);
        // The adapter and processSearchHistory share this list; it is cleared and refilled in
        // place rather than replaced.
        searchHistoryList = new ArrayList<>();
        searchHistoryAdapter = new SearchHistoryAdapter(getActivity(), searchHistoryList);
        historyFlow.setAdapter(searchHistoryAdapter);

        recommendLineAdapter = new RecommendLineAdapter(getActivity());
        lvDirectBus.setAdapter(recommendLineAdapter);

        ivQuerySwitch.setOnClickListener(this);
        tvQueryOnSite.setOnClickListener(this);
        tvQueryOffSite.setOnClickListener(this);
        ivQuery.setOnClickListener(this);
        tvClearHistory.setOnClickListener(this);

        // A tag's position indexes searchHistoryList because the adapter was built from that same
        // list. Passing false keeps a replayed search from being saved again, and returning true
        // consumes the click.
        historyFlow.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                DirectBusInfo directBusInfo = searchHistoryList.get(position);
                LineAreaSetInfo lineAreaSetInfo = directBusInfo.getLineAreaSetInfo();
                if (lineAreaSetInfo != null) {
                    setOnSiteInfo(lineAreaSetInfo.onAreaInfo);
                    setOffSiteInfo(lineAreaSetInfo.offAreaInfo);
                    gotoDaySelect(false);
                }
                return true;
            }
        });
        recommendLineList = new ArrayList<>();

        //加载搜索历史
        processSearchHistory();

        //请求定制推荐线路
        requestCustomBusinessLine();
    }

    @Override
    protected void initData() {

    }

    /**
     * 加载搜索历史
     */
    private void processSearchHistory() {
        // The reply may come from a later callback; the listener rebuilds the whole list from the
        // cache string each time.
        CacheFromSDUtil.getCache(Global.CACHE_KEY_DIRECT_BUS_SEARCH, new CacheFromSDUtil.CacheListener() {
            @Override
            public void onGetCache(String cacheStr) {

                searchHistoryList.clear();
                // Keeps the raw string so saveSearchHistory can trim and prepend without reading
                // the cache again.
                searchHistoryStr = cacheStr;
                String[] splitStr = StringUtil.splitString(searchHistoryStr, "@@");
                // 没有历史, 隐藏, 把没有修改数据的adapter再次设置
                if (splitStr == null) {
                    // With no history the history header is removed; the adapter is still
                    // refreshed so the emptied list is shown.
                    lvDirectBus.removeHeaderView(searchHistoryView);
                    refreshData();
                } else {
                    Gson gson = new Gson();
                    for (String str : splitStr) {
                        // An entry that fails to parse deletes the whole cached history, while
                        // entries parsed earlier in this pass stay in the list.
                        try {
                            LineAreaSetInfo lineAreaSetInfo = gson.fromJson(str, LineAreaSetInfo.class);
                            DirectBusInfo searchInfo = new DirectBusInfo();
                            searchInfo.setLineAreaSetInfo(lineAreaSetInfo);
                            searchHistoryList.add(searchInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                            CacheFromSDUtil.deleteCache(Global.CACHE_KEY_DIRECT_BUS_SEARCH);
                        }
                    }
                    // 只有查询头部时, 加上搜索历史头部
                    if (lvDirectBus.getHeaderViewsCount() == 1) {
                        lvDirectBus.addHeaderView(searchHistoryView);
                    }

                    refreshData();
                }
            }
        });
    }

    private void refreshData() {
        // 更新数据前不能再获取焦点
        lvDirectBus.setFocusable(false);
        searchHistoryAdapter.refreshData(searchHistoryList);

        lvDirectBus.setFocusable(true);
    }

    /**
     * An areaId of 0 shows the city name alone; any other id shows city and area separated by a
     * space. A null area clears both the text and the selection.
     */
    private void setOnSiteInfo(CityAreaInfo areaInfo) {
        if (areaInfo != null) {
            if (areaInfo.areaId == 0) {
                tvQueryOnSite.setText(areaInfo.cityName);
            } else {
                tvQueryOnSite.setText(areaInfo.cityName + " " + areaInfo.areaName);
            }
        } else {
            tvQueryOnSite.setText("");
        }
        onSiteAreaInfo = areaInfo;
    }

    private void setOffSiteInfo(CityAreaInfo areaInfo) {
        if (areaInfo != null) {
            if (areaInfo.areaId == 0) {
                tvQueryOffSite.setText(areaInfo.cityName);
            } else {
                tvQueryOffSite.setText(areaInfo.cityName + " " + areaInfo.areaName);
            }
        } else {
            tvQueryOffSite.setText("");
        }
        offSiteAreaInfo = areaInfo;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivQuerySwitch: //切换上车点和下车点
                // The animation runs only when at least one side is set, but the swap below always
                // runs; with both sides null it swaps null for null.
                if (onSiteAreaInfo != null || offSiteAreaInfo != null) {
                    switchStartAnimation();
                }
                // Both values are captured first because setOnSiteInfo overwrites onSiteAreaInfo
                // before the drop-off side is set.
                CityAreaInfo tempOnSiteInfo = onSiteAreaInfo;
                CityAreaInfo tempOffSiteInfo = offSiteAreaInfo;
                setOnSiteInfo(tempOffSiteInfo);
                setOffSiteInfo(tempOnSiteInfo);
                break;

            case R.id.tvQueryOnSite://选择上车地点
                // Both pickers pass the same condition type; only the request code tells
                // onActivityResult which side to fill.
                ChooseCityAreaActivity.startThisActivityForResult(DirectBusFragment.this,
                        tvQueryOnSite.getHint().toString(), ChooseCityAreaActivity.CONDITION_TYPE_START, RESULT_ON_SITE_AREA);
                break;
            case R.id.tvQueryOffSite://选择下车地点
                ChooseCityAreaActivity.startThisActivityForResult(DirectBusFragment.this,
                        tvQueryOffSite.getHint().toString(), ChooseCityAreaActivity.CONDITION_TYPE_START, RESULT_OFF_SITE_AREA);
                break;
            case R.id.ivQuery:// 去选择日期
                gotoDaySelect(true);
                break;
            case R.id.tvClearHistory:
                // Reloading after the delete rebuilds the list and header from the emptied cache.
                CacheFromSDUtil.deleteCache(Global.CACHE_KEY_DIRECT_BUS_SEARCH);
                processSearchHistory();
                break;
            default:
                break;
        }
    }

    //去日期预选
    private void gotoDaySelect(boolean isSave) {
        // Checks run in order: both sides missing, then boarding missing, then drop-off missing;
        // each shows its own toast and opens nothing.
        if (onSiteAreaInfo == null && offSiteAreaInfo == null) {
            ToastUtil.showShort("请输入出发地，目的地");
        } else if (onSiteAreaInfo == null) {
            ToastUtil.showShort("请输入出发地");
        } else if (offSiteAreaInfo == null) {
            ToastUtil.showShort("请输入目的地");
        } else {
            DaySelectActivity.startThisActivty(DirectBusFragment.this, null,
                    onSiteAreaInfo, offSiteAreaInfo, RESULT_SELECT_DATE);
            // History is saved only on the query-button path and only after day selection has been
            // started.
            if (isSave) {
                saveSearchHistory(onSiteAreaInfo, offSiteAreaInfo);
            }
        }
    }

    /**
     * 上下车点互换的动画
     */
    private void switchStartAnimation() {
        // One full turn about the icon's centre over 300 ms; the switch is unclickable while it
        // runs, so a second tap can't start another swap mid-turn.
        RotateAnimation ra = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        ra.setDuration(300);
        ra.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ivQuerySwitch.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ivQuerySwitch.clearAnimation();
                ivQuerySwitch.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        ivQuerySwitch.startAnimation(ra);
    }

    /**
     * 保存搜索历史
     *
     * @param onSiteAreaInfo  上车点
     * @param offSiteAreaInfo 下车点
     */
    private void saveSearchHistory(CityAreaInfo onSiteAreaInfo, CityAreaInfo offSiteAreaInfo) {
        final LineAreaSetInfo lineSetInfo = new LineAreaSetInfo(onSiteAreaInfo, offSiteAreaInfo);

        DirectBusInfo directBusInfo = new DirectBusInfo();
        directBusInfo.setLineAreaSetInfo(lineSetInfo);
        // 历史记录已有当前记录时不重新存储
        if (!searchHistoryList.contains(directBusInfo)) {
            // 超过指定长度的历史记录从缓存中删除
            for (int i = searchHistoryList.size() - SEARCH_HISTORY_LENGTH; i >= 0; i--) {
                searchHistoryStr = searchHistoryStr.substring(0, searchHistoryStr.lastIndexOf("@@"));
            }

            Gson gson = new Gson();
            String onAndOffSiteStr = gson.toJson(lineSetInfo);
            // New entries go in front, which keeps the stored string newest-first and the tag
            // order matching it.
            if (TextUtils.isEmpty(searchHistoryStr)) {
                searchHistoryStr = onAndOffSiteStr;
            } else {
                searchHistoryStr = onAndOffSiteStr + "@@" + searchHistoryStr;
            }

            // After a successful save the list and header are rebuilt from the new cache string.
            CacheFromSDUtil.saveCache(Global.CACHE_KEY_DIRECT_BUS_SEARCH, searchHistoryStr, new CacheFromSDUtil.SaveCacheListener() {
                @Override
                public void onSuccessSave(String saveCacheStr) {
                    processSearchHistory();
                }
            });
        }

    }


    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case REQUEST_CODE_CUSTOM_BUSINESS:
                // Only successful replies are parsed and cached; the key adds the city code, so
                // each city keeps its own entry.
                if (resultData.isSuccess()) {
                    CustomBusinessListParser parser = (CustomBusinessListParser) resultData.inflater();
                    handleCustomData(parser);
                    CacheFromSDUtil.saveCache("cache_key_more_bus_custom_line_" + cityCode, resultData.getDataStr());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Failures are ignored, so the list keeps whatever it showed before.
     */
    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
    }

    /**
     * 处理定制运营
     */
    private void handleCustomData(CustomBusinessListParser parser) {
        // A null parser leaves everything unchanged; a parser with a null list clears the rows,
        // and the adapter gets the empty list.
        if (parser != null) {
            if (parser.list != null) {
                formatCustomData(parser.list);
            } else {
                recommendLineList.clear();
            }
            recommendLineAdapter.setData(recommendLineList);
        }
    }

    /**
     * Builds one title row (itemType 1) followed by one row per line (itemType 0). Three lines
     * give four rows, and an empty list gives just the title row.
     */
    private void formatCustomData(List<CustomBusinessInfo> list) {
        recommendLineList.clear();
        // 标题项
        RecommendLineInfo recommendLineTitle = new RecommendLineInfo();
        recommendLineTitle.itemType = 1;
        recommendLineList.add(recommendLineTitle);
        for (CustomBusinessInfo info : list) {
            RecommendLineInfo recommendLineInfo = new RecommendLineInfo();
            recommendLineInfo.customBusinessInfo = info;
            recommendLineInfo.itemType = 0;
            recommendLineList.add(recommendLineInfo);
        }
    }

    /**
     * 起始请求码
     */
    public static final int RESULT_ON_SITE_AREA = 0x1;
    /**
     * 结束请求码
     */
    public static final int RESULT_OFF_SITE_AREA = 0x2;
    /**
     * 选择日期的请求码
     */
    public static final int RESULT_SELECT_DATE = 0xb;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so cancelling the picker keeps the current selection; a
        // missing or null "areaInfo" extra also leaves it unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RESULT_ON_SITE_AREA://设置上车地点
                    if (data != null) {
                        areaOnInfo = (CityAreaInfo) data.getSerializableExtra("areaInfo");
                        if (areaOnInfo != null) {
                            setOnSiteInfo(areaOnInfo);
                        }
                    }
                    break;
                case RESULT_OFF_SITE_AREA:// 设置下车地点
                    if (data != null) {
                        areaOffInfo = (CityAreaInfo) data.getSerializableExtra("areaInfo");
                        if (areaOffInfo != null) {
                            setOffSiteInfo(areaOffInfo);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 请求定制运营线
     */
    private void requestCustomBusinessLine() {
        // The reply comes back through onSuccess under REQUEST_CODE_CUSTOM_BUSINESS.
        UrlHttpManager.getInstance().getCustomBusinessList(this, cityCode, "0", REQUEST_CODE_CUSTOM_BUSINESS);
    }

    @Override
    public void onDestroy() {
        // Unregisters before the fragment is torn down, so no city-change event reaches a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus calls this method by its name and parameter type whenever a
     * CurrentCityInfoChangedEvent is posted.
     */
    public void onEvent(CurrentCityInfoChangedEvent event) {
        //切换城市重新拉取定制线路
        cityCode = MyLocationManager.getInstance().getCurrentCityCode();
        requestCustomBusinessLine();
    }

}
