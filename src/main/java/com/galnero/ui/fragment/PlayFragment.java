/*
 * Builds a city-based listing screen: a banner carousel, a horizontal topic strip, horizontal
 * category tabs and a vertically paged product list inside one scroll view. Startup resolves the
 * located city, then requests the city list and ads. A successful first city list checks the city,
 * then requests categories and topics. Categories select the first tab and request product page 1,
 * and reaching the bottom of the scroll view asks for the next page. Every response returns to
 * onSuccess or onFailure and is routed by its token. Each success is saved to an SD-card cache,
 * which onFailure reads back for the same city (and category) before it shows an error layout.
 */
package com.galnero.ui.fragment;

import android.content.res.Resources;
import android.os.Build;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.common.data.CacheFromSDUtil;
import com.galnero.common.network.JsonParser;
import com.galnero.entity.PlayCategoryInfo;
import com.galnero.entity.PlayCityInfo;
import com.galnero.entity.PlayProductInfo;
import com.galnero.entity.PlayTabInfo;
import com.galnero.entity.PlayThemeInfo;
import com.galnero.event.CurrentCityInfoChangedEvent;
import com.galnero.listener.RecyclerItemClickListener;
import com.galnero.methods.MyLocationManager;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.error.NetworkError;
import com.galnero.network.parser.AdListParser;
import com.galnero.network.parser.PlayCategoryParser;
import com.galnero.network.parser.PlayCityParser;
import com.galnero.network.parser.PlayProductParser;
import com.galnero.network.parser.PlayThemeParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.activity.WebViewActivity;
import com.galnero.ui.adapter.HeaderAndFooterRecyclerViewAdapter;
import com.galnero.ui.adapter.PlayRecyclerAdapter;
import com.galnero.ui.adapter.PlayTabAdapter;
import com.galnero.ui.adapter.PlayThemeAdapter;
import com.galnero.ui.base.BaseFragment;
import com.galnero.ui.popuwindow.ChooseCityPopupWindow;
import com.galnero.ui.view.LoadingFooter;
import com.galnero.ui.view.LoopPlayView;
import com.galnero.ui.view.MyNestedScrollView;
import com.galnero.ui.view.PullDownRefreshLayout;
import com.galnero.utils.RecyclerViewStateUtils;
import com.galnero.utils.ScreenUtil;
import com.galnero.utils.StringUtil;
import com.zhy.changeskin.SkinManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The fragment acts as its own click handler, as the HTTP callback for every request it makes, and
 * as the pull-down refresh handler, so all network results come back through onSuccess and
 * onFailure.
 */
public class PlayFragment extends BaseFragment implements View.OnClickListener, UrlHttpListener<String> ,PullDownRefreshLayout.OnPullDownListener{
    private static final String DEFAULT_CITY_CODE = "0755";//默认定位城市为深圳
    private static final String DEFAULT_CITY_NAME = "深圳";
    private static final int PRODUCT_PAGE_SIZE = 10;//每页条数
    /**
     * Starting token for product-list requests. It grows by the category id on every category
     * change, so a response still carrying an earlier token no longer matches the product branch.
     * Being static, its value carries over between instances of this fragment.
     */
    private static int productListToken = 6;
    private static final int REQUEST_CODE_AD_LIST = 4;
    private static final int REQUEST_CODE_TOPIC_LIST = 5;
    private final int REQUEST_CODE_CITY_LIST = 1;
    /**
     * Token for category-list requests, grown by the numeric city code on every city change.
     * Example: with the default code "0755" it goes from 2 to 757 in initCurrentCity.
     */
    private int categoryListToken = 2;
    /**
     * True until the first city list arrives successfully. While true, a city-list success
     * triggers the category and topic requests and the city retry button re-requests the city
     * list.
     */
    private boolean isInitCity = true;

    private View llThemeLayout;
    private View titleLayout;
    private RecyclerView rycPlay;
    private RecyclerView rycTab;
    private PullDownRefreshLayout playPullDownRefresh;
    private View changeCityErrorLayout;//切换城市加载失败布局
    private View changeCategoryErrorLayout;//切换分类加载失败布局
    private View noActivityLayout;
    private TextView tvPlayCity;
    private TextView tvTitlePlay;
    private TextView tvMoreTheme;
    private RecyclerView rycTheme;
    private LoopPlayView playLoopView;
    private View changeCityLoading;//切换城市加载布局
    private View changeCategoryLoading;//切换分类加载布局
    private TextView changeCityErrorTextView;
    private TextView changeCategoryErrorTextView;
    private ImageView changeCityIcon;
    private ImageView changeCategoryIcon;
    private TextView tvNoActivity;

    private String cityName;
    private String cityCode;
    private int categoryId;//活动分类ID
    /**
     * Total count reported by the product response; paging continues while this is larger than
     * productList.size().
     */
    private int total_count;//接口返回总条数
    /**
     * Last page accepted into productList; 0 means none yet, so the next request asks for page
     * currentPageIndex + 1.
     */
    private int currentPageIndex;//当前请求页的页码
    private LinearLayoutManager tabLayoutManager;
    private PlayRecyclerAdapter playRecyclerAdapter;
    private HeaderAndFooterRecyclerViewAdapter footerAdapter;
    private PlayTabAdapter playTabAdapter;
    private List<PlayProductInfo> productList;
    private List<PlayTabInfo> tabList;
    private List<PlayCityInfo> cityList;
    private List<PlayThemeInfo> themeList;
    private int lastCheckedPosition;//上一次选中的下标,默认0
    /**
     * Records which city-button style is applied: true for the white style over a transparent
     * title bar. Styles are swapped only when the title alpha crosses 128, not on every scroll
     * event.
     */
    private boolean floatChangeCity = false;

    private ChooseCityPopupWindow chooseCityPop;
    private PlayThemeAdapter playThemeAdapter;
    private MyNestedScrollView myNestedScrollView;
    private LinearLayout llPlayStatusBarShadow;//适配4.4及以上透明状态栏效果
    private View ivStatusShadow;

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_play,null);
        findViewById(view);
        // Skin injection runs after findViewById so that the wired views pick up the current skin.
        SkinManager.getInstance().injectSkin(view);
        return view;
    }

    private void findViewById(View view) {
        rycPlay = (RecyclerView) view.findViewById(R.id.rycPlay);
        rycTab = (RecyclerView) view.findViewById(R.id.rycTab);
        rycTheme = (RecyclerView) view.findViewById(R.id.rycTheme);
        tvPlayCity = (TextView) view.findViewById(R.id.tvPlayCity);
        tvTitlePlay = (TextView) view.findViewById(R.id.tvTitlePlay);
        playLoopView = (LoopPlayView) view.findViewById(R.id.playLoopView);
        noActivityLayout = view.findViewById(R.id.noActivityLayout);
        tvNoActivity = (TextView) view.findViewById(R.id.tvNoActivity);
        changeCityLoading = view.findViewById(R.id.changeCityLoading);
        changeCategoryLoading = view.findViewById(R.id.changeCategoryLoading);
        changeCityErrorLayout = view.findViewById(R.id.changeCityErrorLayout);
        changeCategoryErrorLayout = view.findViewById(R.id.changeCategoryErrorLayout);
        changeCityErrorTextView = (TextView) changeCityErrorLayout.findViewById(R.id.errorTextView);
        changeCityIcon = (ImageView) changeCityErrorLayout.findViewById(R.id.ivIcon);
        changeCategoryErrorTextView = (TextView) changeCategoryErrorLayout.findViewById(R.id.errorTextView);
        changeCategoryIcon = (ImageView) changeCategoryErrorLayout.findViewById(R.id.ivIcon);
        myNestedScrollView = (MyNestedScrollView) view.findViewById(R.id.myNestedScrollView);
        titleLayout = view.findViewById(R.id.titleLayout);
        llThemeLayout = view.findViewById(R.id.llThemeLayout);
        ivStatusShadow = view.findViewById(R.id.ivStatusShadow);
        tvMoreTheme = (TextView) view.findViewById(R.id.tvMoreTheme);
        llPlayStatusBarShadow = (LinearLayout) view.findViewById(R.id.llPlayStatusBarShadow);
        playPullDownRefresh = (PullDownRefreshLayout) view.findViewById(R.id.playPullDownRefresh);
        // The pull-down layout wraps the scroll view; its refresh callback is pullDownRefresh
        // below.
        playPullDownRefresh.setPullDownRefresh(true);
        playPullDownRefresh.setOnPullDownListener(this);
        playPullDownRefresh.setContentLayout(myNestedScrollView);
        tvPlayCity.setOnClickListener(this);
        tvMoreTheme.setOnClickListener(this);
        // While isInitCity is still true, the retry asks for the city list again and keeps the
        // first-load chain, so a successful retry also requests categories and topics; after
        // that, the retry asks for categories and topics again.
        changeCityErrorLayout.findViewById(R.id.retryBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog("加载中...");
                if (isInitCity) {
                    requestCityList();
                } else {
                    requestCategoryList();
                    requestTopicList();
                }
            }
        });
        changeCategoryErrorLayout.findViewById(R.id.retryBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog("加载中...");
                requestProductList();
            }
        });
        playLoopView.setDefaultImage(R.drawable.icon_play_loop_default_img);
        // At scroll position 0 the title bar starts fully transparent and the status bar shadow is
        // shown.
        setTitleLayoutAlpha(0);
        showStutasBarShadow(true);
        myNestedScrollView.setOnScrollChangeListener1(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The status bar shadow only shows while the content sits at the very top.
                if (scrollY == 0){
                    showStutasBarShadow(true);
                }else {
                    showStutasBarShadow(false);
                }
                // Title opacity ramps from 0 to 1 over the banner height minus the title height.
                // Example: banner 500 px, title 100 px gives 400; scrollY 200 yields alpha 0.5,
                // and any scrollY of 400 or more yields 1.
                int loopViewHeight = playLoopView.getMeasuredHeight() - titleLayout.getMeasuredHeight();
                float alpha;
                if (scrollY >= loopViewHeight) {
                    alpha = 1;
                } else {
                    alpha = (float) scrollY / loopViewHeight;
                }
                setTitleLayoutAlpha(alpha);
            }
        });
        ScreenUtil.setTranslucentTitleView(getActivity(),titleLayout);
    }



    @Override
    protected void initData() {
        // Registered here and unregistered in onDestroy; onEvent receives location changes.
        EventBus.getDefault().register(this);
        // The city loading view stays up until showCityContentLayout, showCategoryContentLayout or
        // an error layout hides it.
        showChangeCityLoading(true);
        productList = new ArrayList<PlayProductInfo>();
        tabList = new ArrayList<PlayTabInfo>();
        cityList = new ArrayList<PlayCityInfo>();
        themeList = new ArrayList<PlayThemeInfo>();
        playRecyclerAdapter = new PlayRecyclerAdapter(getActivity(),productList);
        // The header/footer wrapper carries the loading footer that onBottom shows while the next
        // product page is fetched.
        footerAdapter = new HeaderAndFooterRecyclerViewAdapter(playRecyclerAdapter);
        rycPlay.setAdapter(footerAdapter);
        rycPlay.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Reaching the bottom of the outer scroll view, not of rycPlay itself, is what triggers
        // loading the next product page.
        myNestedScrollView.setOnBorderListener(onBorderListener);

        playThemeAdapter = new PlayThemeAdapter(getActivity(), themeList);
        rycTheme.setAdapter(playThemeAdapter);
        LinearLayoutManager themeLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rycTheme.setLayoutManager(themeLayoutManager);
        playThemeAdapter.setOnItemClickListener(new RecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter position indexes themeList directly, since the adapter was built on
                // this list.
                PlayThemeInfo themeInfo = themeList.get(position);
                if (themeInfo != null) {
                    WebViewActivity.startThisActivity(getActivity(), null, String.format("http://app.example/common/load?webapp=travel_topic_details&subid=%s", themeInfo.themeId));
                }
            }
        });

        playTabAdapter = new PlayTabAdapter(getActivity(),tabList);
        rycTab.setAdapter(playTabAdapter);
        tabLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
        rycTab.setLayoutManager(tabLayoutManager);
        playTabAdapter.setOnItemClickListener(new RecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                setTabChecked(position);
            }
        });

        playRecyclerAdapter.setOnItemClickListener(new RecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                PlayProductInfo info = productList.get(position);
                if (info != null){
                    WebViewActivity.startThisActivity(getActivity(), null, String.format("http://app.example/common/load?webapp=travel_details&id=%s", info.id));
                }
            }
        });

        // initCurrentCity must run first because every request reads cityCode. The ad request does
        // not wait for the city list, while categories and topics are only requested once the city
        // list has been checked.
        initCurrentCity();
        requestCityList();
        requestAdList();
    }

    private void initCurrentCity() {
        cityName = MyLocationManager.getInstance().getCurrentCityCn();
        // Either value may come back empty from the location manager, and each then falls back to
        // the default independently.
        cityCode = MyLocationManager.getInstance().getCurrentCityCode();
        //MyLocationManager为空时兼容默认值
        if (TextUtils.isEmpty(cityName)){
            cityName = DEFAULT_CITY_NAME;
        }
        if (TextUtils.isEmpty(cityCode)){
            cityCode = DEFAULT_CITY_CODE;
        }
        tvPlayCity.setText(cityName);

        // A cityCode that is not a decimal number makes Integer.valueOf throw
        // NumberFormatException; leading zeros are dropped, so "0755" adds 755.
        categoryListToken += Integer.valueOf(cityCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvPlayCity://切换城市
                showChooseCityPop();
                break;
            case R.id.tvMoreTheme:
                // Opens the full topic list for the current city code in a web view.
                WebViewActivity.startThisActivity(getActivity(), null, String.format("http://app.example/common/load?webapp=travel_topic&subject_city=%s", cityCode));
                break;
        }
    }

    private void showChooseCityPop(){
        // The popup is built once, and its dismiss and city-click listeners are attached only on
        // that first creation.
        if (chooseCityPop == null){
            chooseCityPop = new ChooseCityPopupWindow(getActivity());
            chooseCityPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    tvPlayCity.setSelected(false);
                }
            });
            chooseCityPop.setCityItemClickListener(new ChooseCityPopupWindow.CityItemClickListener() {
                @Override
                public void onCityItemClick(PlayCityInfo info) {
                    // Picking a city clears the product paging state, moves the category token and
                    // reloads categories, topics and ads for the new code. Products follow once
                    // the categories arrive.
                    cityCode = info.cityCode;
                    cityName = info.cityName;
                    tvPlayCity.setText(cityName);
                    resetData();

                    categoryListToken = categoryListToken+Integer.valueOf(cityCode);//防止连续切换城市导致数据混乱
                    requestCategoryList();
                    requestTopicList();
                    requestAdList();
                    showChangeCityLoading(true);
                }
            });
        }
        // The popup only opens when a city list is already held.
        if (cityList != null && cityList.size() > 0){
            chooseCityPop.setData(cityList);
            chooseCityPop.showAsDropDown(tvPlayCity);
            tvPlayCity.setSelected(true);
        }else {//重新请求城市列表接口
            // This tap does not open the popup. The city list is fetched, and the user must tap
            // again after it arrives.
            requestCityList();
        }
    }

    private void handleCategoryList(List<PlayCategoryInfo> list){
        /**
         * 重复加载时，特意Clear掉tablist，以便刷新数据
         */
        tabList.clear();
        // Resetting the selection before rebuilding means an empty category list leaves categoryId
        // at 0 and no tab checked.
        categoryId = 0;
        lastCheckedPosition = 0;
        // Handing the emptied list to the adapter first makes it drop the old tabs before the new
        // ones are added.
        playTabAdapter.setData(tabList);

        for (int i = 0 ; i < list.size() ; i++){
            PlayCategoryInfo info = list.get(i);
            boolean isChecked = false;
            // Only the first category starts out checked; its id becomes categoryId for the
            // product request that the caller issues next.
            if (i == 0){
                isChecked = true;
                categoryId = info.id;
                lastCheckedPosition = 0;

                // Moving the product token here makes any product response still in flight for the
                // previous category fall outside the product branch.
                productListToken += categoryId;
            }
            PlayTabInfo tabInfo = new PlayTabInfo(info, isChecked);
            tabList.add(tabInfo);
        }
        playTabAdapter.setData(tabList);
        if (!tabList.isEmpty()){
            rycTab.scrollToPosition(0);
        }

        // A category list that arrives counts as the city having loaded, so the content replaces
        // the city loading or error view.
        showCityContentLayout();
    }

    private void setTabChecked(int position) {
        // Tapping the already-selected tab, or a negative position, changes nothing.
        if (position != lastCheckedPosition && position >= 0){
            // The scroll is worked out from the tab strip's current visible range, before any
            // state changes.
            isCompletelyVisible(position);
            // Paging is reset before categoryId changes, so requestProductList below asks for page
            // 1 of the new category.
            resetData();
            // lastCheckedPosition still points at the old tab here; it is only moved after the old
            // tab has been unchecked.
            tabList.get(lastCheckedPosition).isChecked = false;
            tabList.get(lastCheckedPosition).isClick = false;

            PlayTabInfo chooseInfo = tabList.get(position);
            chooseInfo.isChecked = true;
            chooseInfo.isClick = true;
            categoryId = chooseInfo.categoryInfo.id;
            lastCheckedPosition = position;
            playTabAdapter.notifyDataSetChanged();

            productListToken += categoryId;//防止连续切换分类导致数据混乱
            requestProductList();
            showChangeCategoryLoading(true);
        }
    }

    /**
     * 判断点击的item是否可见，选中的item滑到中间或者滑到屏幕最左边可见
     * @param position
     */
    private void isCompletelyVisible(int position) {
        int totalCount = playTabAdapter.getItemCount();//总条数
        if (totalCount > 4) {//条目至少5条的时候才需要滑动
            int firstVisiblePosition = tabLayoutManager.findFirstVisibleItemPosition();
            int lastVisiblePosition = tabLayoutManager.findLastVisibleItemPosition();
            // Example with 8 tabs showing positions 0 to 4: tapping 2 is centred, so nothing
            // scrolls. Tapping 1 is nearer the left, has fewer than 2 tabs before it, and scrolls
            // to 0. Tapping 3 is nearer the right, has 4 tabs after it, and scrolls to position 1.
            if (position - firstVisiblePosition == lastVisiblePosition - position){//居中显示不用滑动
            }else if (position - firstVisiblePosition < lastVisiblePosition - position){//点击条目在左边
                if (position >= 2){//左边条目不少于2个
                    // The negative half-tab offset places the tab two before the tapped one half
                    // out of view at the left edge.
                    tabLayoutManager.scrollToPositionWithOffset(position - 2, -playTabAdapter.getTabWidth()/2);
                }else {//左边条目小于2个
                    rycTab.scrollToPosition(0);//滚动到第一个位置
                }
            }else if (lastVisiblePosition - position < position - firstVisiblePosition){//点击条目在右边
                if (totalCount - 1 - position >= 2){//右边条目不少于2个
                    tabLayoutManager.scrollToPositionWithOffset(position - 2, -playTabAdapter.getTabWidth()/2);
                }else {//右边条目小于2个
                    rycTab.scrollToPosition(totalCount - 1);//滚动到最后一个位置
                }
            }
        }

    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        //下拉刷新取消刷新
        playPullDownRefresh.onStopPullDownRefresh();

        // Fixed request codes and the two moving tokens share one int space; the first branch
        // whose value equals the token handles the response.
        if (token == REQUEST_CODE_AD_LIST){
            if (resultData.isSuccess()){
                AdListParser adListParser = (AdListParser) resultData.inflater();
                if (adListParser.imgList != null && adListParser.imgList.size() > 0){
                    playLoopView.initDataWithAdvertiseInfo(adListParser.imgList);
                }else {
                    // With no images in the response, the carousel is given null rather than left
                    // with the old images.
                    playLoopView.initDataWithAdvertiseInfo(null);
                }

                // Ad cache entries are keyed per city code, such as "cache_key_play_ad_list0755",
                // and are read back by onFailure.
                CacheFromSDUtil.saveCache("cache_key_play_ad_list" + cityCode, resultData.getDataStr());
            }
        }else if (token == REQUEST_CODE_CITY_LIST){
            // The progress dialog shown by the retry buttons is closed as soon as the city,
            // category or product response returns.
            dismissDialog();
            if (resultData.isSuccess()){
                JsonParser jsonParser = resultData.inflater();
                if (jsonParser instanceof PlayCityParser) {
                    PlayCityParser cityParser = (PlayCityParser)jsonParser;
                    if (cityParser != null && cityParser.playCityList != null){
                        cityList = cityParser.playCityList;
                        // Only the first successful city list starts the category and topic
                        // requests; later city-list loads just replace cityList for the popup.
                        if (isInitCity){//请求分类列表
                            isInitCity = false;
                            // chooseCity may replace the located city with the default or a random
                            // listed city before categories are requested with cityCode.
                            chooseCity(cityName, cityCode);
                            requestCategoryList();
                            requestTopicList();
                        }
                    }

                    CacheFromSDUtil.saveCache("cache_key_party_play_city", resultData.getDataStr());
                    showCityContentLayout();
                }
            }else {
                if (!TextUtils.isEmpty(resultData.getMsg())){
                    // Error text is the server message followed by its code in brackets, for
                    // example "msg[500]", or the default error string when no message is given.
                    setChangeCityErrorTextView(resultData.getMsg()+"["+resultData.code+"]");
                }else {
                    setChangeCityErrorTextView(getResources().getString(R.string.default_error_str)+"["+resultData.code+"]");
                }
                showErrorLayout();
            }
        }else if (token == categoryListToken){
            dismissDialog();
            if (resultData.isSuccess()){
                JsonParser jsonParser = resultData.inflater();
                if (jsonParser instanceof PlayCategoryParser) {
                    PlayCategoryParser categoryParser = (PlayCategoryParser)jsonParser;
                    if (categoryParser != null && categoryParser.categoryInfoList != null){
                        handleCategoryList(categoryParser.categoryInfoList);

                        // The first page of products is requested right after the first tab has
                        // set categoryId.
                        requestProductList();
                    }

                    // The category cache is keyed per city, so onFailure can rebuild the tabs for
                    // the city that failed.
                    CacheFromSDUtil.saveCache("cache_key_party_play_category" + cityCode, resultData.getDataStr());
                }
            }else {
                if (!TextUtils.isEmpty(resultData.getMsg())){
                    setChangeCityErrorTextView(resultData.getMsg()+"["+resultData.code+"]");
                }else {
                    setChangeCityErrorTextView(getResources().getString(R.string.default_error_str)+"["+resultData.code+"]");
                }
                showErrorLayout();
            }
        }else if (token == productListToken){
            dismissDialog();
            if (resultData.isSuccess()){
                JsonParser jsonParser = resultData.inflater();
                if (jsonParser instanceof PlayProductParser) {
                    PlayProductParser productParser = (PlayProductParser)jsonParser;
                    handleProductParser(productParser);

                    // The cache key combines city and category, for example
                    // "cache_key_party_play_product0755_3". Every page is saved under that same
                    // key.
                    CacheFromSDUtil.saveCache("cache_key_party_play_product" + cityCode + "_" + categoryId, resultData.getDataStr());
                }
            }else {
                if (!TextUtils.isEmpty(resultData.getMsg())){
                    setChangeCategoryErrorTextView(resultData.getMsg() + "[" + resultData.code + "]");
                }else {
                    setChangeCategoryErrorTextView(getResources().getString(R.string.default_error_str) + "[" +resultData.code+ "]");
                }
                showCategoryErrorLayout();
            }
        }else if (token == REQUEST_CODE_TOPIC_LIST){
            if (resultData.isSuccess()){
                JsonParser jsonParser = resultData.inflater();
                if (jsonParser instanceof PlayThemeParser) {
                    PlayThemeParser playThemeParser = (PlayThemeParser)jsonParser;
                    if (playThemeParser != null){
                        handleThemeParser(playThemeParser);
                    }
                    CacheFromSDUtil.saveCache("cache_key_party_play_theme" + cityCode, resultData.getDataStr());
                }
            }
        }
    }

    private void handleThemeParser(PlayThemeParser playThemeParser) {
        // The theme list is replaced, not appended, on each load.
        themeList.clear();
        if (playThemeParser.themeInfoList != null) {
            themeList.addAll(playThemeParser.themeInfoList);
        }
        playThemeAdapter.setData(themeList);
        // The topic section is hidden entirely when no topics come back.
        if (playThemeAdapter.getItemCount() > 0 ){
            llThemeLayout.setVisibility(View.VISIBLE);
        }else {
            llThemeLayout.setVisibility(View.GONE);
        }
    }

    private void handleProductParser(PlayProductParser productParser) {
        // A null parser or a total of 0 or less is treated as an empty category and shows the
        // no-activity view instead of the list.
        if (productParser != null && productParser.total_count > 0){
            total_count = productParser.total_count;
            int cur_page_index = productParser.cur_page_index;
            //当前请求的是第一页，清空产品列表
            if (cur_page_index == 1){
                productList.clear();
            }
            //保证每次都只追加下一页数据
            if (cur_page_index == currentPageIndex + 1){
                currentPageIndex = cur_page_index;
                List<PlayProductInfo> productInfoList = productParser.productInfoList;
                if (productInfoList != null) {
                    productList.addAll(productInfoList);
                }
            }
            // The adapter is refreshed even when the page was ignored, so the list still matches
            // productList.
            playRecyclerAdapter.setData(productList);
            showNoActivity(false);
            // A successful page replaces the loading footer that onBottom set before requesting
            // it.
            if (footerAdapter.getFooterViewsCount() > 0){
                footerAdapter.removeAllFooterView();
            }

            showCategoryContentLayout();
        }else {
            playRecyclerAdapter.clearData();
            showCategoryContentLayout();
            showNoActivity(true);
        }
    }


    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
        // The dialog and the pull-down refresh are ended before the cache is read, so they close
        // even when a cached copy is found.
        dismissDialog();
        //下拉刷新取消刷新
        playPullDownRefresh.onStopPullDownRefresh();

        if (token == REQUEST_CODE_CITY_LIST){//城市列表
            // On a city-list failure the cached list is used and the full load chain runs.
            // isInitCity is left unchanged, so the city retry button still re-requests the city
            // list.
            CacheFromSDUtil.getCache("cache_key_party_play_city", new CacheFromSDUtil.CacheListener() {
                @Override
                public void onGetCache(String cacheData) {
                    if (!TextUtils.isEmpty(cacheData)){
                        PlayCityParser cityParser = new PlayCityParser();
                        cityParser.parser(cacheData);
                        if (cityParser != null && cityParser.playCityList != null){
                            cityList = cityParser.playCityList;
                            chooseCity(cityName, cityCode);
                            requestCategoryList();
                            requestTopicList();
                        }
                    }else {//请求失败且无本地缓存，显示失败页
                        showRequestFailTip(responseCode, error);
                    }
                }
            });
        }else if (token == categoryListToken){//城市分类
            // Category failures fall back to the cached categories for the same city code and then
            // request products, as a success would.
            CacheFromSDUtil.getCache("cache_key_party_play_category" + cityCode, new CacheFromSDUtil.CacheListener() {
                @Override
                public void onGetCache(String cacheData) {
                    if (!TextUtils.isEmpty(cacheData)){
                        PlayCategoryParser categoryParser = new PlayCategoryParser();
                        categoryParser.parser(cacheData);
                        if (categoryParser != null && categoryParser.categoryInfoList != null){
                            handleCategoryList(categoryParser.categoryInfoList);
                            requestProductList();
                        }
                    }else {//请求失败且无本地缓存，显示失败页
                        showRequestFailTip(responseCode, error);
                    }
                }
            });
        }else if (token == productListToken){//产品列表
            CacheFromSDUtil.getCache("cache_key_party_play_product" + cityCode + "_" + categoryId, new CacheFromSDUtil.CacheListener() {
                @Override
                public void onGetCache(String cacheData) {
                    // The cached products are used only when no page has been accepted yet. A
                    // failure on a later page shows the product error layout instead.
                    if (!TextUtils.isEmpty(cacheData) && currentPageIndex == 0){
                        PlayProductParser productParser = new PlayProductParser();
                        productParser.parser(cacheData);
                        handleProductParser(productParser);
                    }else {//请求失败且无本地缓存，显示失败页
                        showRequestProductFailTip(responseCode, error);
                    }
                }
            });
        }else if (token == REQUEST_CODE_AD_LIST){//广告列表
            CacheFromSDUtil.getCache("cache_key_play_ad_list" + cityCode, new CacheFromSDUtil.CacheListener() {
                @Override
                public void onGetCache(String cacheData) {
                    // With no cached ads the carousel falls back to its default image, set in
                    // findViewById, so this branch never shows an error layout.
                    if (!StringUtil.isEmptyString(cacheData)){
                        AdListParser adListParser = new AdListParser();
                        adListParser.parser(cacheData);
                        if (adListParser.imgList != null && adListParser.imgList.size() > 0){
                            playLoopView.initDataWithAdvertiseInfo(adListParser.imgList);
                        }else {
                            playLoopView.initDataWithAdvertiseInfo(null);
                        }
                    }else {//请求失败且无本地缓存，播放默认广告
                        playLoopView.initDataWithAdvertiseInfo(null);
                    }
                }
            });
        }else if (token == REQUEST_CODE_TOPIC_LIST){
            // A topic failure with no cache shows nothing and leaves the strip as it was.
            CacheFromSDUtil.getCache("cache_key_party_play_theme" + cityCode, new CacheFromSDUtil.CacheListener() {
                @Override
                public void onGetCache(String cacheData) {
                    if (!StringUtil.isEmptyString(cacheData)){
                        PlayThemeParser playThemeParser = new PlayThemeParser();
                        playThemeParser.parser(cacheData);
                        handleThemeParser(playThemeParser);
                    }
                }
            });
        }
    }

    private void showRequestFailTip(int responseCode, BaseError error) {
        // A NetworkError selects the no-network icon and text. Any other error, including null,
        // selects the generic error.
        if (error instanceof NetworkError) {
            setChangeCityErrorTextView(getResources().getString(R.string.default_nonetwork_str) + "[" + responseCode + "]");
            showNoNetLayout();
        } else {
            setChangeCityErrorTextView(getResources().getString(R.string.default_error_str) + "[" + responseCode + "]");
            showErrorLayout();
        }
    }

    private void showRequestProductFailTip(int responseCode, BaseError error){
        if (error instanceof NetworkError) {
            setChangeCategoryErrorTextView(getResources().getString(R.string.default_nonetwork_str) + "[" + responseCode + "]");
            showCategoryNoNetLayout();
        } else {
            setChangeCategoryErrorTextView(getResources().getString(R.string.default_error_str) + "[" + responseCode + "]");
            showCategoryErrorLayout();
        }
    }

    /**
     * 重置产品列表数据
     */
    private void resetData(){
        // Resetting currentPageIndex to 0 makes the next requestProductList ask for page 1, and
        // total_count 0 stops onBottom from paging until a new total arrives.
        productList .clear();
        playRecyclerAdapter.clearData();
        total_count = 0;
        currentPageIndex = 0;
        if (footerAdapter.getFooterViewsCount() > 0){
            footerAdapter.removeAllFooterView();
        }
    }

    /**
     * 判断城市是否在城市列表中，不在则改用默认城市或随机城市
     * @return 城市在列表中返回true
     */
    private boolean chooseCity(String city_name, String city_code) {
        // Membership is decided by PlayCityInfo equality on a freshly built name and code pair, so
        // both must match how the city list entries compare.
        boolean isPlayCity = true;
        if (!cityList.contains(new PlayCityInfo(city_name, city_code))){//若该城市不在列表中
            isPlayCity = false;

            // The fallback order is the default city if it is listed, otherwise a random listed
            // city, otherwise the current values kept as they are.
            if (cityList.contains(new PlayCityInfo(DEFAULT_CITY_NAME, DEFAULT_CITY_CODE))){
                /**
                 * 当前定位城市不在城市列表中
                 * 且城市List中包含默认值（深圳），则默认替换为深圳
                 */
                tvPlayCity.setText(DEFAULT_CITY_NAME);
                this.cityName = DEFAULT_CITY_NAME;
                this.cityCode = DEFAULT_CITY_CODE;
            }else if (!cityList.isEmpty()) {//从城市列表中随机取
                Random random = new Random();
                int choosePosition = random.nextInt(cityList.size());
                PlayCityInfo randomCity = cityList.get(choosePosition);
                if (randomCity != null){
                    cityName = randomCity.cityName;
                    cityCode = randomCity.cityCode;
                }
            }
            // Whenever the city is not listed, the label is rewritten and the category token is
            // moved by the resulting code, even when an empty list left the city unchanged.
            tvPlayCity.setText(cityName);
            categoryListToken += Integer.valueOf(cityCode);
        }
        return isPlayCity;
    }

    private void showNoActivity(boolean isShow){
        noActivityLayout.setVisibility(isShow ? View.VISIBLE :View.GONE);
        if (isShow){
            tvNoActivity.setText("该专区暂无活动呢~");
        }
        // The product list and the no-activity view are shown in turn, never both at once.
        rycPlay.setVisibility(!isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * 显示切换城市失败布局
     */
    private void showErrorLayout(){
        // City-level errors hide the whole scroll view, including banner, topics and tabs.
        myNestedScrollView.setVisibility(View.GONE);
        changeCityErrorLayout.setVisibility(View.VISIBLE);
        changeCityIcon.setImageResource(R.drawable.icon_common_error);
        showChangeCityLoading(false);
    }

    /**
     * 显示切换分类失败布局
     */
    private void showCategoryErrorLayout(){
        // Category-level errors hide only the product list and keep the banner, topics and tabs
        // visible.
        rycPlay.setVisibility(View.GONE);
        changeCategoryErrorLayout.setVisibility(View.VISIBLE);
        changeCategoryIcon.setImageResource(R.drawable.icon_common_error);
    }

    /**
     * 显示无网络布局
     */
    private void showNoNetLayout(){
        myNestedScrollView.setVisibility(View.GONE);
        changeCityErrorLayout.setVisibility(View.VISIBLE);
        changeCityIcon.setImageResource(R.drawable.icon_common_no_net);
        showChangeCityLoading(false);
    }

    /**
     * 显示切换城市的数据内容view
     */
    private void showCityContentLayout(){
        myNestedScrollView.setVisibility(View.VISIBLE);
        changeCityErrorLayout.setVisibility(View.GONE);
        showChangeCityLoading(false);
    }

    /**
     * 显示切换分类的数据内容view
     */
    private void showCategoryContentLayout(){
        rycPlay.setVisibility(View.VISIBLE);
        changeCategoryErrorLayout.setVisibility(View.GONE);
        // The city spinner is hidden here too, because the first product result after a city
        // change is what ends that load.
        showChangeCityLoading(false);
        showChangeCategoryLoading(false);
    }

    private void showCategoryNoNetLayout(){
        rycPlay.setVisibility(View.GONE);
        changeCategoryErrorLayout.setVisibility(View.VISIBLE);
        changeCategoryIcon.setImageResource(R.drawable.icon_common_no_net);
    }

    public void setChangeCityErrorTextView(String errorStr) {
        changeCityErrorTextView.setText(errorStr);
    }

    public void setChangeCategoryErrorTextView(String errorStr) {
        changeCategoryErrorTextView.setText(errorStr);
    }

    private void showChangeCityLoading(boolean isShow) {
        changeCityLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void showChangeCategoryLoading(boolean isShow) {
        changeCategoryLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void setTitleLayoutAlpha(float alpha) {
        if (Build.VERSION.SDK_INT >= 11) {
            // Alpha 0.5 gives 127, which is below 128 and selects the white city button style.
            // Alpha 0.51 gives 130 and switches to the title-colour style.
            int alphaValue = (int)(alpha * 255);
            titleLayout.getBackground().setAlpha(alphaValue);
            tvTitlePlay.setAlpha(alpha);
            Resources resources = getActivity().getResources();
            // The white style sits over a transparent title, so the button gets an opaque
            // background. Above 128 the title bar itself is opaque enough and the button
            // background becomes transparent.
            if (alphaValue < 128 && floatChangeCity == false){
                floatChangeCity = true;
                int drawableId = R.drawable.skin_selector_play_title_city_change_write;
                tvPlayCity.getBackground().setAlpha(255);
                tvPlayCity.setTextColor(resources.getColor(R.color.white));
                tvPlayCity.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(drawableId), null, null, null);
            }else if (alphaValue >= 128 && floatChangeCity == true){
                floatChangeCity = false;
                int drawableId = R.drawable.skin_selector_play_title_city_change;
                tvPlayCity.getBackground().setAlpha(0);
                tvPlayCity.setTextColor(resources.getColor(R.color.skin_color_title_text));
                tvPlayCity.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(drawableId), null, null, null);
            }
        }
    }

    private MyNestedScrollView.OnBorderListener onBorderListener = new MyNestedScrollView.OnBorderListener(){
        @Override
        public void onBottom() {
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(rycPlay);
            // A bottom event while the footer is still Loading is ignored, so one page is never
            // requested twice.
            if (state == LoadingFooter.State.Loading) { //正在加载不做重复请求处理
            } else {
                // Example: total 25 with 20 loaded triggers page 3. With 25 of 25 loaded, any
                // leftover footer is removed instead.
                if (total_count > productList.size()){
                    RecyclerViewStateUtils.setFooterViewState(getActivity(), rycPlay, LoadingFooter.State.Loading, null);
                    requestProductList();
                }else {
                    if (footerAdapter.getFooterViewsCount() > 0){
                        footerAdapter.removeAllFooterView();
                    }
                }
            }
        }
    };

    /**
     * 请求城市列表
     */
    private void requestCityList() {
        // The city list is requested without a city, under the fixed code 1.
        UrlHttpManager.getInstance().getCityList(this, REQUEST_CODE_CITY_LIST);
    }

    /**
     * 请求分类列表
     */
    private void requestCategoryList() {
        // Category requests carry the current categoryListToken, so their results route to the
        // branch for the city that was current when sent.
        UrlHttpManager.getInstance().getCategoryList(this, cityCode, categoryListToken);
    }

    /**
     * 请求产品列表
     */
    private void requestProductList() {
        // The page sent is currentPageIndex + 1, and currentPageIndex only advances when a
        // response is accepted, so a retry asks for the same page again.
        UrlHttpManager.getInstance().getProduceList(this, cityCode, categoryId, PRODUCT_PAGE_SIZE, currentPageIndex + 1, productListToken);
    }

    /**
     * 请求主题列表
     */
    private void requestTopicList() {
        // Topics and ads use fixed codes, so a late response for an earlier city is still handled.
        UrlHttpManager.getInstance().getTopicList(this, cityCode, REQUEST_CODE_TOPIC_LIST);
    }

    /**
     * 请求广告
     */
    private void requestAdList() {
        UrlHttpManager.getInstance().getPartyAd(this, cityCode, REQUEST_CODE_AD_LIST);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Called through EventBus on a location change. The new located city is checked against the
     * city list before the content is reloaded for the resulting cityCode.
     */
    public void onEvent(CurrentCityInfoChangedEvent event){
        String cityName= MyLocationManager.getInstance().getCurrentCityCn();
        String cityCode =  MyLocationManager.getInstance().getCurrentCityCode();

        /**
         * 定位城市不在列表中时，chooseCity已替换为默认城市或随机城市
         */
        boolean isPlayCity = chooseCity(cityName, cityCode);
        // When the located city is listed, initCurrentCity stores it and moves the category token.
        // Otherwise chooseCity has already set a fallback city and moved the token.
        if (isPlayCity){//城市在城市列表中
            initCurrentCity();
        }

        // Products are cleared at once, and categories, topics and ads are reloaded. Products
        // return after the categories arrive.
        resetData();
        requestCategoryList();
        requestTopicList();
        requestAdList();
    }

    @Override
    public void pullDownRefresh() {
        // A refresh reloads the current city without asking for the city list again.
        resetData();
        requestCategoryList();
        requestTopicList();
        requestAdList();
    }

    private void showStutasBarShadow(boolean isShow){
        llPlayStatusBarShadow.setVisibility(isShow ? View.VISIBLE : View.GONE);
        // Below KitKat the extra status bar shadow view is always hidden, whatever isShow says.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            ivStatusShadow.setVisibility(View.GONE);
        }
    }
}
