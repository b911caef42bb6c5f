/*
 * Shows a city's custom business bus lines followed by its activity ads in one list, under a
 * header that picks the city. initData fills the list from SD-card cache and also requests the
 * custom lines from the network. Each custom-line response, successful or not, triggers the
 * activity-ad request. Each successful response is cached under a key ending in cityCode. Both
 * sources are turned into MoreBusInfo rows and merged into one list for the adapter. Extra header
 * views for the "no activity" and load-error states are swapped in and out of the ListView, and
 * EventBus events can also push new parsed data.
 */
package com.galnero.ui.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnero.Global;
import com.galnero.R;
import com.galnero.common.data.CacheFromSDUtil;
import com.galnero.common.data.PrefManager;
import com.galnero.data.statistics.StatisticsUtils;
import com.galnero.entity.ActivityAdInfo;
import com.galnero.entity.CustomBusinessInfo;
import com.galnero.entity.MoreBusInfo;
import com.galnero.entity.SortCityInfo;
import com.galnero.event.CurrentCityInfoChangedEvent;
import com.galnero.event.MoreActivityAdEvent;
import com.galnero.event.MoreCustomBusinessEvent;
import com.galnero.methods.MyLocationManager;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.error.NetworkError;
import com.galnero.network.parser.ActivityAdParser;
import com.galnero.network.parser.CustomBusinessListParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.activity.CityActivity;
import com.galnero.ui.adapter.MoreBusLineAdapter;
import com.galnero.ui.base.BaseFragment_v2;
import com.galnero.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MoreBusFragment extends BaseFragment_v2 implements View.OnClickListener,
        UrlHttpListener<String> {

  /**
   * Codes 1 and 3 are tokens that onSuccess and onFailure use to tell the two HTTP requests apart.
   * Code 2 is the request code for the city picker and is handled in onActivityResult.
   */
  private static final int REQUEST_CODE_CUSTOM_BUSINESS = 1;
  private static final int REQUEST_CODE_SELECT_CITY = 2;
  private static final int REQUEST_CODE_ACTIVITY_AD = 3;

  /**
   * This single list instance is cleared and refilled by getAdapterData and handed to the adapter
   * on each update.
   */
  private List<MoreBusInfo> moreBusList;
  private List<MoreBusInfo> moreBusCustomList;/*定制商业数据集合*/
  private List<MoreBusInfo> moreBusActivityList;/*活动数据集合*/

  private FrameLayout flMoreBusRoot;/*根布局*/
  private LinearLayout llCurrentCity;/*当前城市*/
  private ListView lvMoreBusLines;/*活动集合*/

  private TextView tvCurrentCityName;/*当前城市*/

  private MoreBusLineAdapter moreBusLineAdapter;

  private View errorLayout;/*加载错误界面*/
  private View noCustomHeadView;/* 目前没有活动的头部界面 */

  /**
   * Suffix for every cache and preference key and the city parameter of both requests. Only
   * onActivityResult and the empty-name path of setCurrentCity assign it.
   */
  private String cityCode;

  @Override
  protected View initView(LayoutInflater inflater, ViewGroup container) {
    // Registered here and unregistered in onDestroy, so the onEvent methods receive events only
    // between those two calls.
    EventBus.getDefault().register(this);

    View view = inflater.inflate(R.layout.fragment_more_bus, container, false);
    findViewById(view);
    setOnClickListener();
    return view;
  }

  private void findViewById(View view) {
    flMoreBusRoot = (FrameLayout) view.findViewById(R.id.flMoreBusRoot);
    lvMoreBusLines = (ListView) view.findViewById(R.id.lvMoreBusLines);

    // The city header is added first, so the error and no-data headers added later always appear
    // below it.
    View cityHandView = View.inflate(getActivity(), R.layout.item_more_bus_header_city, null);
    llCurrentCity = (LinearLayout) cityHandView.findViewById(R.id.llCurrentCity);
    tvCurrentCityName = (TextView) cityHandView.findViewById(R.id.tvCurrentCityName);
    lvMoreBusLines.addHeaderView(cityHandView);
  }

  private void setOnClickListener() {
    llCurrentCity.setOnClickListener(this);
  }

  @Override
  protected void initData() {
    // This must run before the cache lookup because it sets the cityCode used in the cache key. It
    // assigns cityCode only when tvCurrentCityName has already been found.
    setCurrentCity(null);
    moreBusCustomList = new ArrayList<>();
    moreBusActivityList = new ArrayList<>();
    moreBusList = new ArrayList<>();
    moreBusLineAdapter = new MoreBusLineAdapter(getActivity());
    lvMoreBusLines.setAdapter(moreBusLineAdapter);

    // 从缓存中获取定制商业线路数据
    CacheFromSDUtil.getCache("cache_key_more_bus_custom_line_" + cityCode,
            new CacheFromSDUtil.CacheListener() {
              @Override
              public void onGetCache(String cacheData) {
                // handleCustomData is called with true, so cached data also stores its first
                // business ID in preferences.
                if(!TextUtils.isEmpty(cacheData)) {
                  CustomBusinessListParser customBusinessListParser = new CustomBusinessListParser();
                  customBusinessListParser.parser(cacheData);

                  handleCustomData(customBusinessListParser, true);
                }

                // The activity cache is read inside the custom-cache callback, so
                // handleActivityData sees moreBusCustomList after any cached custom lines have
                // been applied.
                getActivityCahce();
              }
            });

    // 请求定制商业线路列表
    requestCustomBusinessLine();
  }

  /**
   * With an empty name, both the name and cityCode come from MyLocationManager, falling back to
   * "深圳" and "0755". With a non-empty name, only the text changes and cityCode stays as the caller
   * set it.
   */
  public void setCurrentCity(String cityName) {
    if(tvCurrentCityName!=null) {
      if(TextUtils.isEmpty(cityName)){
        cityName = MyLocationManager.getInstance().getCurrentCityCn();
        cityCode = MyLocationManager.getInstance().getCurrentCityCode();
        if (TextUtils.isEmpty(cityName)) {
          cityName = "深圳";
        }
        if(TextUtils.isEmpty(cityCode)){
          cityCode = "0755";
        }
      }
      tvCurrentCityName.setText(cityName);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.retryBtn:// 点击加载错误界面重试
        showProgressDialog("正在加载...");
        requestCustomBusinessLine();
        break;
      case R.id.llCurrentCity:// 点击切换城市
        // The picked city comes back through onActivityResult under REQUEST_CODE_SELECT_CITY.
        CityActivity.startThisActivityForResult(this, REQUEST_CODE_SELECT_CITY);
        StatisticsUtils.handlerStatistics("more_city");
        break;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case REQUEST_CODE_SELECT_CITY:// 有选择城市需求
          SortCityInfo currentSortCityInfo = (SortCityInfo) data.getSerializableExtra("cityInfo");
          // A result without a city code is ignored, which leaves the current city and list as
          // they were.
          if(currentSortCityInfo!=null&&!TextUtils.isEmpty(currentSortCityInfo.cityCode)){
            // Clearing the adapter first keeps the previous city's rows off screen while the new
            // request is running.
            moreBusLineAdapter.clearData();
            cityCode = currentSortCityInfo.cityCode;
            // The displayed name is looked up from the code, and cityCode is assigned just before
            // it because setCurrentCity with a non-empty name does not set the code.
            String cityName = MyLocationManager.getInstance().getCityCn(currentSortCityInfo.cityCode);
            setCurrentCity(cityName);

            // 请求定制商业线路列表
            requestCustomBusinessLine();
          }

          break;
      }
    }
  }

  private void getActivityCahce(){
    CacheFromSDUtil.getCache("cache_key_more_bus_activity_ad_" + cityCode,
            new CacheFromSDUtil.CacheListener() {
              @Override
              public void onGetCache(String cacheData) {
                if (!TextUtils.isEmpty(cacheData)) {
                  ActivityAdParser activityParser = new ActivityAdParser();
                  activityParser.parser(cacheData);
                  handleActivityData(activityParser, true);
                }
              }
            });
  }
  /*
   * 加载显示当前城市没有活动界面
   */
  private void showNoCustomBusinessLayout(boolean isFullScreen) {
    // Inflated once and reused. It is removed before being re-added, so the ListView never holds
    // it twice.
    if (noCustomHeadView == null) {
      noCustomHeadView = View.inflate(getActivity(), R.layout.include_noactivity_layout, null);
      noCustomHeadView.findViewById(R.id.noActivityLayout).setVisibility(View.VISIBLE);
    }

    noCustomHeadView.setLayoutParams(getListViewHeaderViewParams(isFullScreen));

    // Removing both state headers keeps at most one of them in the list at a time.
    goneHeaderView(noCustomHeadView);
    goneHeaderView(errorLayout);
    lvMoreBusLines.addHeaderView(noCustomHeadView);
  }

  /*
   * 显示后台请求数据加载错误的界面
   */
  private void showErrorLayout() {
    if (errorLayout == null) {
      errorLayout = View.inflate(getActivity(), R.layout.include_error_layout, null);
      errorLayout.findViewById(R.id.retryBtn).setOnClickListener(this);
    }

    errorLayout.setLayoutParams(getListViewHeaderViewParams(true));

    goneHeaderView(noCustomHeadView);
    goneHeaderView(errorLayout);
    errorLayout.setVisibility(View.VISIBLE);
    lvMoreBusLines.addHeaderView(errorLayout);
  }

  /*
   * 去除HeaderView
   */
  private void goneHeaderView(View headerView) {
    if (headerView != null) {
      lvMoreBusLines.removeHeaderView(headerView);
    }
  }

  /*
   * 获取Listview HeaderView Params
   */
  private AbsListView.LayoutParams getListViewHeaderViewParams(boolean isFullScreen) {
    // The full-screen height is the root height minus the city header height minus 60dp. For
    // example, a 1200px root, a 150px header and 60dp at density 2 (120px) give 930px. Otherwise
    // the height is a fixed 223dp. Measured heights are valid only after layout.
    return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
            isFullScreen ? flMoreBusRoot.getMeasuredHeight()
                    - llCurrentCity.getMeasuredHeight()
                    - Utils.dipToPx(getActivity(), 60) : Utils.dipToPx(getActivity(), 223));
  }

  /*请求定制商业线路列表*/
  private void requestCustomBusinessLine() {
    UrlHttpManager.getInstance().getCustomBusinessList(this, cityCode, "0", REQUEST_CODE_CUSTOM_BUSINESS);
  }

  /*请求活动广告信息*/
  private void requestActivityAd() {
    UrlHttpManager.getInstance().getActivityAd(this, cityCode, REQUEST_CODE_ACTIVITY_AD);
  }

  @Override
  public void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  @Override
  public void onSuccess(ResultData resultData, int taskId, int token) {
    // Closes the dialog that the retry button opens.
    dismissDialog();
    switch (token) {
      case REQUEST_CODE_CUSTOM_BUSINESS:// 获取定制商业线路列表成功
        if(resultData.isSuccess()){
          CustomBusinessListParser customBusinessListParser = (CustomBusinessListParser) resultData.inflater();
          handleCustomData(customBusinessListParser, true);

          // 缓存定制商业线路数据
          CacheFromSDUtil.saveCache("cache_key_more_bus_custom_line_" + cityCode, resultData.getDataStr());
        }
        // The activity ads are requested after every custom-line response, even an unsuccessful
        // one, so ad data always arrives after the custom lines.
        requestActivityAd();
        break;
      case REQUEST_CODE_ACTIVITY_AD:// 获取活动广告信息成功
        if(resultData.isSuccess()) {
          ActivityAdParser activityParser = (ActivityAdParser) resultData.inflater();
          handleActivityData(activityParser, true);

          // 缓存活动广告数据
          CacheFromSDUtil.saveCache("cache_key_more_bus_activity_ad_" + cityCode, resultData.getDataStr());
        }
        break;
    }
  }

  /**
   * Any non-null list, even an empty one, removes both state headers. A null list clears the
   * custom rows and shows the no-data header, full height only when there are no activity rows
   * either. isSaveId is false for event data so the stored first ID is left unchanged.
   */
  private void handleCustomData(CustomBusinessListParser customBusinessListParser, boolean isSaveId) {
    if(customBusinessListParser!=null) {
      if (customBusinessListParser.list != null) {
        // 对解析数据做处理
        formatCustomData(customBusinessListParser.list);

        goneHeaderView(noCustomHeadView);
        goneHeaderView(errorLayout);

        // 保存第一条ID到本地
        if (isSaveId&&customBusinessListParser.list.size() > 0) {
          // Stores the first business ID per city under a preference key suffixed with cityCode.
          PrefManager.setPrefInt(Global.PREF_KEY_MORE_BUS_CUSTOM_BUSINESS + cityCode, customBusinessListParser.list.get(0).businessId);
        }
      } else {
        moreBusCustomList.clear();
        showNoCustomBusinessLayout(moreBusActivityList.isEmpty());
      }

      moreBusLineAdapter.setData(getAdapterData());
    }
  }

  private void handleActivityData(ActivityAdParser activityParser, boolean isSaveId) {
    if(activityParser!=null) {
      if (activityParser.dataList != null) {
        // 对解析数据做处理
        formatActivityData(activityParser.dataList);

        // 保存第一条ID到本地
        if (isSaveId&&activityParser.dataList.size() > 0) {
          ActivityAdInfo activityAdInfo = activityParser.dataList.get(0);
          PrefManager.setPrefString(Global.PREF_KEY_MORE_BUS_ACTIVITY_AD + cityCode, activityAdInfo.id);
        }
      } else {
        moreBusActivityList.clear();
      }

      // With no custom lines, the no-data header is shown. It is full height only if activities
      // are also empty, otherwise 223dp so the activity rows stay visible below it.
      if (moreBusCustomList.isEmpty()) {
        showNoCustomBusinessLayout(moreBusActivityList.isEmpty());
      }

      moreBusLineAdapter.setData(getAdapterData());
    }
  }

  private void formatCustomData(List<CustomBusinessInfo> data) {
    moreBusCustomList.clear();
    MoreBusInfo moreBusInfo;
    for (CustomBusinessInfo customBusinessInfo : data) {
      moreBusInfo = new MoreBusInfo();
      moreBusInfo.customBusinessInfo = customBusinessInfo;
      moreBusInfo.moreBusInfoType = 0;// 定制商业线路
      moreBusCustomList.add(moreBusInfo);
    }
  }

  private void formatActivityData(List<ActivityAdInfo> data) {
    moreBusActivityList.clear();
    MoreBusInfo moreBusInfo;
    // A title row (type 2) is added only when there is at least one ad. Three ads become four
    // rows: one type 2 row, then three type 1 rows.
    if(!data.isEmpty()){
      moreBusInfo = new MoreBusInfo();
      moreBusInfo.moreBusInfoType = 2;// 活动标题
      moreBusActivityList.add(moreBusInfo);
    }
    for (ActivityAdInfo activityAdInfo : data) {
      moreBusInfo = new MoreBusInfo();
      moreBusInfo.activityAdInfo = activityAdInfo;
      moreBusInfo.moreBusInfoType = 1;// 活动内容
      moreBusActivityList.add(moreBusInfo);
    }
  }

  /**
   * Custom rows always come before activity rows. For example, two lines and three ads give 2 + 1
   * + 3 = 6 items.
   */
  private List<MoreBusInfo> getAdapterData(){
    moreBusList.clear();
    moreBusList.addAll(moreBusCustomList);
    moreBusList.addAll(moreBusActivityList);
    return moreBusList;
  }

  @Override
  public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
    switch (token) {
      case REQUEST_CODE_CUSTOM_BUSINESS:// 获取定制商业线路列表失败
        // This case has no break and falls through into the activity-ad case. A custom-line
        // failure therefore also dismisses the dialog and, on a network error, shows the error
        // header. Any other error still goes on to request the ads.
        if (!(error instanceof NetworkError)) {// 如果不是网络异常，继续请求活动广告信息
          requestActivityAd();
        }
      case REQUEST_CODE_ACTIVITY_AD:// 获取活动广告信息失败
        dismissDialog();

        if (error instanceof NetworkError) {// 网络异常,显示加载错误界面
          showErrorLayout();
        }
        break;
    }
  }

  /**
   * Called through EventBus when the current city info changes. It reloads the name and code from
   * MyLocationManager but does not request new data.
   */
  public void onEvent(CurrentCityInfoChangedEvent event) {
    /** 显示当前城市名称 */
    setCurrentCity(null);
  }

  public void onEvent(MoreCustomBusinessEvent event) {
    if(event.customBusinessListParser!=null){
      // false keeps event-supplied data from overwriting the stored first ID.
      handleCustomData(event.customBusinessListParser, false);
    }
  }

  public void onEvent(MoreActivityAdEvent event) {
    if(event.activityParser!=null){
      // false keeps event-supplied data from overwriting the stored first ad ID.
      handleActivityData(event.activityParser, false);
    }
  }

}
