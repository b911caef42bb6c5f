/*
 * Drives the commuter-bus home tab: one ListView whose first header is a start/destination picker,
 * and whose rows are either a recommendation feed or paged search results, all fed through a
 * single RecommendAdapter. Each request goes through UrlHttpManager with this fragment as listener
 * and a token, and onSuccess/onFailure switch on that token. The recommended lines and the first
 * activity-flow page are fetched together, and they are merged only after both the
 * isQuestFinishByLine and isQuestFinishByActivity flags are set. isShowQueryResult picks which
 * list the adapter shows and which pager the scroll listener drives. EventBus events fill in the
 * current location, update the notice banner, or mark the feed for reload in onResume.
 */
package com.galnero.ui.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galnero.GApp;
import com.galnero.Global;
import com.galnero.R;
import com.galnero.common.data.CacheFromSDUtil;
import com.galnero.common.data.UserCacheFromSDUtil;
import com.galnero.common.widget.MarqueeTextView;
import com.galnero.data.pref.UserPrefManager;
import com.galnero.data.statistics.StatisticsUtils;
import com.galnero.entity.AddressInfo;
import com.galnero.entity.BusinessEventInfo;
import com.galnero.entity.CommonDataInfo;
import com.galnero.entity.HomeRecommendInfo;
import com.galnero.entity.NoticeMsgInfo;
import com.galnero.entity.RecommendInfo;
import com.galnero.event.CurrentCityInfoChangedEvent;
import com.galnero.event.GetLocationSucceedEvent;
import com.galnero.event.GetNewCommonDataEvent;
import com.galnero.event.LoginEvent;
import com.galnero.event.NetStateEvent;
import com.galnero.event.NoticeMsgEvent;
import com.galnero.event.RefreshPayStateChangeEvent;
import com.galnero.methods.BusinessEventHelper;
import com.galnero.methods.MyLocationManager;
import com.galnero.methods.NoticeMsgManager;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.error.NetworkError;
import com.galnero.network.parser.ActivityFlowParser;
import com.galnero.network.parser.CommonAddressParser;
import com.galnero.network.parser.HomeRecommendParser;
import com.galnero.network.parser.LineRecommendParser;
import com.galnero.network.parser.QueryLineListParser;
import com.galnero.network.parser.RecommendActivityParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.activity.LineDetailActivity;
import com.galnero.ui.activity.LoginActivity;
import com.galnero.ui.activity.OrderNewLineSuccessActivity;
import com.galnero.ui.activity.QueryAddressActivity;
import com.galnero.ui.activity.StartNewLineActivity;
import com.galnero.ui.activity.WebViewActivity;
import com.galnero.ui.adapter.RecommendAdapter;
import com.galnero.ui.base.BaseFragment_v2;
import com.galnero.utils.ToastUtil;
import com.galnero.utils.Utils;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own HTTP listener and click listener, so every request passes this and every reply
 * is routed back by its token constant.
 */
public class OnAndOffWorkBusFragment extends BaseFragment_v2 implements
        UrlHttpListener<String>, View.OnClickListener {
    /**
     * Tokens are echoed back to onSuccess/onFailure and select the switch case, so each request
     * kind needs a distinct value.
     */
    private final int TOKEN_GET_REAL_LINES = 2;
    private final int TOKEN_GET_COMMON_ADDRESS = 3;
    private final int TOKEN_GET_LINE_RECOMMEND = 4;
    private final int TOKEN_GET_RECOMMEND_ACTIVITY = 5;
    private final int TOKEN_GET_ACTIVITY_FLOW = 6;
    private final int TOKEN_GET_RECOMMEND_COL = 7;

    /**
     * Request codes for QueryAddressActivity; onActivityResult uses them to decide whether the
     * picked address is the start or the destination.
     */
    private final static int REQUEST_CODE_ON_SITE = 0;
    private final static int REQUEST_CODE_OFF_SITE = 1;
    /**
     * Sent as the search page size; a returned page shorter than this is treated as the last page.
     */
    private final static int QUERY_PAGE_SIZE = 20;
    /**
     * Split evenly among the gaps between column images, so three images get two gaps of 10dp
     * each, converted to pixels.
     */
    private final static int RECOMMEND_TOTAL_SPACE_WIDTH_DP = 20;//推荐专栏总的space width

    private View view, headerView;
    private ImageView ivQuerySwitch;// tabBar变换上下位置的按钮
    private TextView tvQueryOnSite;
    private TextView tvQueryOffSite;
    private ImageView ivQuery;
    private ListView listView;
    private RecommendAdapter recommendAdapter;
    private View noDataLayout, errorLayout;
    private ImageView ivIcon;
    private TextView errorTextView;
    /**
     * Last notice passed to setNoticeMsgView, kept so the close button can record its id as
     * closed.
     */
    private NoticeMsgInfo noticeMsgInfo;
    private LinearLayout llNotice;
    private MarqueeTextView tvNotice;
    private ImageView ivNoticeClose;
    private View tabBottomBg;
    /**
     * Recommendation-column header, inflated lazily and reused; it is null when the server sent no
     * column, and it is attached only while the recommendation feed is showing.
     */
    private View recommendHeadView;


    /**
     * Chosen start and destination; a search needs both, and their coordinates and city codes are
     * what get sent.
     */
    private AddressInfo onSiteInfo, offSiteInfo;
    /**
     * Next search page to ask for; it is reset to 1 for a new search or a retry and incremented
     * after each successful page.
     */
    private int queryPageIndex = 1;
    /**
     * These three time filters are never reassigned in this class, so every search sends them as
     * empty strings.
     */
    private String startTime = "";
    private String selectMaxTime = "";
    private String selectMinTime = "";
    // 推荐相关对象
    private int activityPageIndex = 1;
    private List<RecommendInfo> recommendLineList;
    /**
     * Holds only the most recent activity page: page 1 replaces it, and later pages are also
     * appended onto recommendResultList.
     */
    private List<RecommendInfo> recommendActivityList;
    /**
     * Whether every recommended line is listed or only the first two; each fresh line list resets
     * it to collapsed.
     */
    private boolean isOpenRecommend = true;
    private List<RecommendInfo> recommendResultList;// 推荐列表 = 系统推荐 + 活动
    private List<RecommendInfo> queryLineList; // 查询列表，从搜索接口返回的数据
    private List<RecommendInfo> queryResultList; // 搜索结果列表 = 查询线路 + 推荐活动

    /**
     * Mode switch between the search results and the recommendation feed; only the query button
     * and queryToRecommend flip it.
     */
    private boolean isShowQueryResult = false;
    private boolean isNeedToUpdateRecommendLines = false;// 登录、网络或支付状态变化后，在onResume中刷新推荐
    /**
     * When true, reaching the bottom of the list while idle fetches the next page; the scroll
     * listener clears it before sending so repeated idle events do not resend, and the response
     * sets it again.
     */
    private boolean isLoadingMoreByRecommend = false;
    private boolean isLoadingMoreByQuery = false;

    /**
     * Completion marks for the two halves of the feed load; each response sets its own mark and
     * requestAllRecommend clears both.
     */
    private boolean isQuestFinishByLine = false;
    private boolean isQuestFinishByActivity = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so event delivery spans the fragment's
        // lifetime rather than its view's.
        EventBus.getDefault().register(this);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        // The picker header is inflated before findView because findView adds it to the ListView.
        view = inflater.inflate(R.layout.fragment_on_and_off_work_bus, container, false);
        initHeaderView();
        findView();
        return view;
    }

    private void initHeaderView() {
        // Inflated with no parent and then added as the list's first header, so the picker scrolls
        // together with the rows.
        headerView = View.inflate(mContext, R.layout.include_query_text_top, null);
        ivQuerySwitch = (ImageView) headerView.findViewById(R.id.ivQuerySwitch);
        tvQueryOnSite = (TextView) headerView.findViewById(R.id.tvQueryOnSite);
        tvQueryOffSite = (TextView) headerView.findViewById(R.id.tvQueryOffSite);
        ivQuery = (ImageView) headerView.findViewById(R.id.ivQuery);
        ivQuerySwitch.setOnClickListener(this);
        tvQueryOnSite.setOnClickListener(this);
        tvQueryOffSite.setOnClickListener(this);
        ivQuery.setOnClickListener(this);

    }

    private void findView() {
        llNotice = (LinearLayout) view.findViewById(R.id.llNotice);
        tvNotice = (MarqueeTextView) view.findViewById(R.id.tvNotice);
        ivNoticeClose = (ImageView) view.findViewById(R.id.ivNoticeClose);
        tabBottomBg = view.findViewById(R.id.tabBottomBg);
        noDataLayout = view.findViewById(R.id.noDataLayout);
        errorLayout = view.findViewById(R.id.errorLayout);
        listView = (ListView) view.findViewById(R.id.listView);
        ivIcon = (ImageView) errorLayout.findViewById(R.id.ivIcon);
        errorTextView = (TextView) errorLayout.findViewById(R.id.errorTextView);

        ivNoticeClose.setOnClickListener(this);
        errorLayout.findViewById(R.id.retryBtn).setOnClickListener(this);
        // Starts with no data; each later refreshList call swaps in whichever result list is
        // current.
        recommendAdapter = new RecommendAdapter(mContext, null);

        // Added before setAdapter, so the picker header is always at adapter position 0.
        listView.addHeaderView(headerView);
        listView.setAdapter(recommendAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position counts header rows, so they are subtracted; with both the
                // picker and the column header attached, a tap on the first data row arrives as 2
                // and becomes 0.
                int headerCount = listView.getHeaderViewsCount();
                position -= headerCount;
                // Rejects taps on header rows, which leave a negative index, and any index past
                // the adapter's last row.
                if (position >= 0 && position + 1 <= recommendAdapter.getCount()) {
                    final RecommendInfo item = (RecommendInfo) recommendAdapter.getItem(position);
                    if (item != null) {
                        // Dispatch by row type: 1 opens line detail, 2 is a "more" row, 3 opens an
                        // activity page, 4 shows a toast, 5 is the empty-search row and 7 is an
                        // ad; section headers of type 0 do nothing.
                        if (item.itemType == 1) {
                            LineDetailActivity.startThisActivity(mContext, item.lineCode, null,
                                    true);
                        } else if (item.itemType == 2) {
                            //显示更多
                            if (item.moreType == 1) {
                                // item.isOpen is the state from when the row was built, so
                                // negating it toggles the list, and the statistic is recorded only
                                // when expanding.
                                setIsOpenRecommend(!item.isOpen);
                                processAndRefreshRecommend();
                                if (!item.isOpen) {
                                    StatisticsUtils.handlerStatistics("moreline");
                                }
                            } else if (item.moreType == 2) {
                                startNewLine();// 定制路线
                            }
                        } else if (item.itemType == 3) {
                            // The activity page address is built by inserting the row's activityId
                            // into a fixed template.
                            WebViewActivity.startThisActivity(getActivity(), "",
                                    String.format("http://jump.transit-app.example/common/load?webapp=" +
                                            "travel_details&id=%s", item.activityId));
                        } else if (item.itemType == 4) {
                            ToastUtil.showShort("点击了好友");
                        } else if (item.itemType == 5) {
                            startNewLine();
                        } else if (item.itemType == 7) {
                            WebViewActivity.startThisActivity(getActivity(), "", item.targetUrl);
                            // After opening the ad page, the click is reported with the activityId
                            // as a string, the target URL and -1.
                            UrlHttpManager.getInstance().clickAD(OnAndOffWorkBusFragment.this, "" + item.activityId, item.targetUrl, -1);
                        }
                    }
                }
            }
        });

        // Load-more fires only when the current mode's flag is set, the list has stopped
        // scrolling, and canScrollVertically with direction 1 reports that it cannot move further
        // down, meaning it is at the bottom.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (isShowQueryResult) {
                    if (isLoadingMoreByQuery && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                            !ViewCompat.canScrollVertically(listView, 1)) {
                        // The flag is cleared before the request so a second idle event at the
                        // bottom cannot ask for the same page again; the TOKEN_GET_REAL_LINES
                        // reply sets it again.
                        isLoadingMoreByQuery = false;
                        requestGetRealLines(onSiteInfo, offSiteInfo, QUERY_PAGE_SIZE + "",
                                queryPageIndex + "", startTime, selectMaxTime, selectMinTime);
                    }
                } else {
                    if (isLoadingMoreByRecommend && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                            !ViewCompat.canScrollVertically(listView, 1)) {
                        isLoadingMoreByRecommend = false;
                        requestActivityFlow();

                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    @Override
    protected void initData() {
        // Starts on the empty state, then shows cached lines if present, then asks the network for
        // fresh data.
        showNoDataLayout();
        // This key is the one the TOKEN_GET_LINE_RECOMMEND branch saves to, so the last fetched
        // lines appear collapsed straight away.
        UserCacheFromSDUtil.getCache("pref.key.cache.recommend.lines.lines", new CacheFromSDUtil.CacheListener() {
            @Override
            public void onGetCache(String data) {
                if (!TextUtils.isEmpty(data)) {
                    LineRecommendParser lineRecommendParser = new LineRecommendParser();
                    lineRecommendParser.parser(data);
                    recommendLineList = lineRecommendParser.lineList;
                    setIsOpenRecommend(false);
                    processAndRefreshRecommend();
                }
            }
        });


        String cityCode = MyLocationManager.getInstance().getCurrentCityCode();
        // The column cache is keyed per city code; the null second argument stops
        // processRecommendCol from writing the same data back.
        CacheFromSDUtil.getCache(Global.CACHE_KEY_HOME_RECOMMEND_COL + cityCode, new CacheFromSDUtil.CacheListener() {
            @Override
            public void onGetCache(String data) {
                if (!TextUtils.isEmpty(data)) {
                    HomeRecommendParser homeRecommendParser=new HomeRecommendParser();
                    homeRecommendParser.parser(data);
                    processRecommendCol(homeRecommendParser,null);
                }
            }
        });
        requestAllRecommend();
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case TOKEN_GET_REAL_LINES:
                // Set true and then narrowed by page size: an empty page or one with fewer than 20
                // rows ends paging, and a full page of 20 keeps it on.
                isLoadingMoreByQuery = true;
                if (resultData.isSuccess()) {
                    QueryLineListParser queryLineListParser = (QueryLineListParser) resultData.inflater();
                    if (queryLineListParser.list == null || queryLineListParser.list.size() <= 0) {
                        isLoadingMoreByQuery = false;
                    } else {
                        if (queryLineListParser.list.size() < QUERY_PAGE_SIZE) {
                            isLoadingMoreByQuery = false;
                        } else {
                            isLoadingMoreByQuery = true;
                        }
                    }
                    // Only this page is kept here; processQueryList either starts queryResultList
                    // from it or appends it.
                    this.queryLineList = queryLineListParser.list;
                    // The server's curPageIndex decides between rebuilding the results under a new
                    // header and appending to them.
                    if (queryLineListParser.curPageIndex == 1) {
                        processAndRefreshQuery(true, isLoadingMoreByQuery);
                    } else {
                        processAndRefreshQuery(false, isLoadingMoreByQuery);
                    }
                    // Incremented after the page is shown, so the next bottom-of-list scroll asks
                    // for the page after it.
                    queryPageIndex = queryPageIndex + 1;
                } else {
                    // 数据获取失败
                    processErrorAndRefreshUI(resultData);
                }
                dismissDialog();
                // Re-enables the query button that was disabled when the search started.
                ivQuery.setClickable(true);
                break;

            // Common addresses are fetched on the way into the custom-line flow: home and company
            // are stored, then hasCustomed equal to 1 opens the success screen and any other value
            // opens the start screen.
            case TOKEN_GET_COMMON_ADDRESS:
                if (resultData.isSuccess()) {
                    CommonAddressParser commonAddressParser = (CommonAddressParser) resultData.inflater();
                    saveCommonAddressData(commonAddressParser.homeInfo,
                            commonAddressParser.companyInfo);
                    if (commonAddressParser.hasCustomed == 1) {
                        OrderNewLineSuccessActivity.startThisActivity((Activity) mContext);
                    } else {
                        StartNewLineActivity.startThisActivity((Activity) mContext);
                    }
                } else {
                    ToastUtil.showShort(resultData.getMsg() + "[" + resultData.code + "]");
                }
                break;
            case TOKEN_GET_LINE_RECOMMEND:
                // Marks the line half done; the progress dialog closes only once the activity half
                // is done too.
                isQuestFinishByLine = true;
                if (checkQuestFinish()) {
                    dismissDialog();
                }

                if (resultData.isSuccess()) {
                    LineRecommendParser lineRecommendParser = (LineRecommendParser) resultData
                            .inflater();
                    recommendLineList = lineRecommendParser.lineList;
                    // A new line list always shows collapsed, with two lines and a "more" row when
                    // there are more than two.
                    setIsOpenRecommend(false);

                    // Merging waits in syncProcessLineAndActivity for the activity half, while the
                    // raw response is cached for the next initData.
                    syncProcessLineAndActivity();
                    UserCacheFromSDUtil.saveCache("pref.key.cache.recommend.lines.lines", resultData.getDataStr());
                } else {
                    // 数据获取失败
                    syncProcessLineAndActivity();
                    if (checkQuestFinish()) {
                        ToastUtil.showShort("数据获取失败" + "[" + resultData.code + "]");
                    }
                }
                break;
            case TOKEN_GET_RECOMMEND_ACTIVITY:
                // Suggested activities for a finished search go under a "more recommendations"
                // header only if the search results are still showing; if the user has already
                // left search mode the reply is dropped.
                if (resultData.isSuccess()) {
                    RecommendActivityParser recommendActivityParser = (RecommendActivityParser) resultData
                            .inflater();
                    if (recommendActivityParser.activityList != null
                            && recommendActivityParser.activityList.size() > 0) {
                        if (isShowQueryResult && queryLineList != null) {
                            RecommendInfo moreRecommend = new RecommendInfo();
                            moreRecommend.itemType = 0;
                            moreRecommend.content = "更多推荐";
                            moreRecommend.imgId = R.drawable.icon_recommend_more;
                            queryResultList.add(moreRecommend);
                            queryResultList.addAll(recommendActivityParser.activityList);
                            recommendAdapter.refreshList(queryResultList);
                        }
                    }
                }
                break;
            case TOKEN_GET_ACTIVITY_FLOW:
                // Marked done on any reply, even a failed one, so the merge and the dialog are not
                // left waiting.
                isQuestFinishByActivity = true;
                if (checkQuestFinish()) {
                    dismissDialog();
                }

                if (resultData.isSuccess()) {
                    ActivityFlowParser activityFlowParser = (ActivityFlowParser) resultData.inflater();
                    // The first page goes through the merge with the lines, while later pages are
                    // appended straight onto the feed.
                    if (activityFlowParser.curPageIndex == 1) {//第一页数据
                        recommendActivityList = activityFlowParser.activityList;
                        syncProcessLineAndActivity();
                    } else {
                        // An empty later page ends paging and tells the user there is nothing
                        // more.
                        if (activityFlowParser.activityList == null || activityFlowParser.activityList.size() <= 0) {
                            isLoadingMoreByRecommend = false;
                            ToastUtil.showShort("没有更多数据...");
                        } else {
                            isLoadingMoreByRecommend = true;
                            recommendActivityList = activityFlowParser.activityList;
                            // The new page is appended to the feed; if no feed exists yet, the
                            // page itself becomes the feed.
                            if (recommendResultList != null) {
                                //把更多的活动添加到推荐里
                                recommendResultList.addAll(recommendActivityList);
                            } else {
                                recommendResultList = recommendActivityList;
                            }
                            refreshRecommendUI();


                        }
                    }

                    // Incremented only after a successful reply, so a failed page is requested
                    // again with the same index.
                    activityPageIndex++;
                } else {
                    // A failure on the first page only shows a toast once both halves are done; a
                    // failure on a later page replaces the list with the error layout.
                    if (activityPageIndex == 1) {//第一页数据也失败
                        if (checkQuestFinish()) {
                            ToastUtil.showShort("数据获取失败" + "[" + resultData.code + "]");
                        }
                    } else {
                        processErrorAndRefreshUI(resultData);
                    }
                }

                break;
            case TOKEN_GET_RECOMMEND_COL:
                // On success the column is rendered and cached; on a server error the header is
                // removed.
                if (resultData.isSuccess()) {
                    HomeRecommendParser homeRecommendParser=(HomeRecommendParser)resultData.inflater();
                    processRecommendCol(homeRecommendParser,resultData.getDataStr());
                }else{
                    setRecommendHeadView(null);
                }
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token,
                          BaseError error) {
        switch (token) {
            case TOKEN_GET_REAL_LINES:
                dismissDialog();
                ivQuery.setClickable(true);
                // The error layout chooses between the no-network and the generic message based on
                // the error's type.
                processErrorAndRefreshUI(error, responseCode);
                break;
            case TOKEN_GET_COMMON_ADDRESS:
                ToastUtil.showShort(errorDesc + "[" + responseCode + "]");
                break;
            case TOKEN_GET_LINE_RECOMMEND:
                // The error layout appears only once the activity half has also finished, so a
                // successful activity reply is not wiped out early.
                isQuestFinishByLine = true;
                if (checkQuestFinish()) {
                    dismissDialog();
                    processErrorAndRefreshUI(error, responseCode);
                }
                break;
            case TOKEN_GET_ACTIVITY_FLOW:
                // Only a first-page failure counts toward the paired completion check; a load-more
                // failure goes straight to the error layout.
                if (activityPageIndex == 1) {//第一页数据也失败
                    isQuestFinishByActivity = true;
                    if (checkQuestFinish()) {
                        dismissDialog();
                        processErrorAndRefreshUI(error, responseCode);
                    }
                } else {
                    processErrorAndRefreshUI(error, responseCode);
                }
                break;
        }
    }

    /**
     * Renders the column, then saves cacheStr under the current city's key only when it is
     * non-empty; the cache path passes null so the data is not saved twice.
     */
    private void processRecommendCol(HomeRecommendParser homeRecommendParser,String cacheStr){
        setRecommendHeadView(homeRecommendParser);
        if(!TextUtils.isEmpty(cacheStr)){
            String cityCode=MyLocationManager.getInstance().getCurrentCityCode();
            CacheFromSDUtil.saveCache(Global.CACHE_KEY_HOME_RECOMMEND_COL+cityCode,cacheStr);
        }
    }

    /**
     * Rebuilds the column header from the parsed data, or detaches and forgets it when the parser,
     * its info or its item list is null.
     */
    private void setRecommendHeadView(HomeRecommendParser homeRecommendParser) {
        if (homeRecommendParser != null && homeRecommendParser.homeRecommendInfo != null
                && homeRecommendParser.homeRecommendInfo.recommendInfos != null) {
            // Inflated once and reused for later refreshes.
            if (recommendHeadView == null) {
                recommendHeadView = View.inflate(getActivity(),
                        R.layout.item_home_recommend_col, null);
            }

            // Detached before rebuilding and reattached at the end so the header is never attached
            // twice; removing a header that is not attached does nothing.
            listView.removeHeaderView(recommendHeadView);
            final HomeRecommendInfo recommendInfo = homeRecommendParser.homeRecommendInfo;
            // The title image loads asynchronously into a SimpleTarget, and the null check skips
            // the update if the header was discarded in the meantime.
            Glide.with(getContext().getApplicationContext()).load(recommendInfo.titleImageUrl).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    if (recommendHeadView != null) {
                        ImageView imageView = (ImageView) recommendHeadView.findViewById(R.id.ivTitle);
                        imageView.setImageDrawable(resource);
                    }
                }
            });
            TextView tvTitle = (TextView) recommendHeadView.findViewById(R.id.tvTitle);
            tvTitle.setText(recommendInfo.title);
            // titleColor gets a '#' prefix, so it must hold bare hex digits such as ff3300 for
            // Color.parseColor.
            tvTitle.setTextColor(Color.parseColor("#" + recommendInfo.titleColor));


            final List<HomeRecommendInfo.RecommendInfo> list = recommendInfo.recommendInfos;
            LinearLayout ll = (LinearLayout) recommendHeadView.findViewById(R.id.llRecommendContainer);
            // Cleared so a refresh replaces the images instead of adding to them.
            ll.removeAllViews();

            //计算间距大小
            int totalSpaceWidth=0;
            // A single image gets no gaps; two or more share the fixed total spacing.
            int size=list.size();
            if(size<=1){
                totalSpaceWidth=0;
            }else{
                totalSpaceWidth = Utils.dipToPx(getActivity(), RECOMMEND_TOTAL_SPACE_WIDTH_DP);
            }
            for (int i = 0; i < size; i++) {
                final HomeRecommendInfo.RecommendInfo info = list.get(i);
                ImageView imageView = new ImageView(getActivity());
                // Each image gets an equal share of the screen width after both side margins and
                // the gaps: for a 1080px screen, 30px margins, 60px of spacing and 3 images, w =
                // (1080 - 60 - 60) / 3 = 320, and an aspectRatio of 0.5 makes h = 160.
                int w = (Global.screenWidth
                        - (int) getResources().getDimension(R.dimen.recommendColMargin) * 2 - totalSpaceWidth) / size;
                int h = (int) (w * recommendInfo.aspectRatio);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(getContext().getApplicationContext()).load(info.imageUrl).
                        error(R.drawable.icon_activity_load_error).into(imageView);
                // Each image opens its own targetUrl in the web page screen.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebViewActivity.startThisActivity(getActivity(), "", info.targetUrl);
                    }
                });
                ll.addView(imageView);
                // Spacers go only between images; with 60px of spacing and 3 images, each of the
                // two spacers is 30px wide.
                if (i != list.size() - 1) {
                    View spaceView = new View(getActivity());
                    LinearLayout.LayoutParams spaceParam = new LinearLayout.LayoutParams(totalSpaceWidth / (size - 1), ViewGroup.LayoutParams.MATCH_PARENT);
                    spaceView.setLayoutParams(spaceParam);
                    ll.addView(spaceView);
                }
            }
            // While search results are showing, the header stays detached; queryToRecommend
            // attaches it later through showRecommendCol.
            if (!isShowQueryResult) {
                listView.addHeaderView(recommendHeadView);
            }
        } else {
            // Without column data the header is detached and its reference dropped, which turns
            // later showRecommendCol calls into no-ops.
            if (recommendHeadView != null) {
                listView.removeHeaderView(recommendHeadView);
                recommendHeadView = null;
            }
        }
    }

    /**
     * Attaches or detaches the column header when switching modes; it does nothing when no column
     * exists.
     */
    private void showRecommendCol(boolean isShow) {
        if (recommendHeadView != null) {
            if (isShow) {
                listView.addHeaderView(recommendHeadView);
            } else {
                listView.removeHeaderView(recommendHeadView);
            }
        }
    }


    private void setIsOpenRecommend(boolean is) {
        isOpenRecommend = is;
    }


    /**
     * Stores the toString form of each address under its own key; a null address leaves the
     * previously stored value untouched.
     */
    public void saveCommonAddressData(AddressInfo home, AddressInfo company) {
        if (home != null) {
            UserPrefManager.setPrefString("pref.key.common.address_home", home.toString());
        }
        if (company != null) {
            UserPrefManager.setPrefString("pref.key.common.address_company", company.toString());
        }
    }

    private boolean checkQuestFinish() {
        return isQuestFinishByActivity && isQuestFinishByLine;
    }

    /**
     * Turns recommendation paging on, and merges only when both halves have finished; in search
     * mode it just rebuilds recommendResultList without touching the adapter, so the search
     * results stay on screen.
     */
    private void syncProcessLineAndActivity() {
        isLoadingMoreByRecommend = true;
        if (checkQuestFinish()) {
            if (isShowQueryResult) {
                processRecommendList();
            } else {
                processAndRefreshRecommend();
            }
        }
    }

    /**
     * Builds the feed as a line-section header, then all lines if expanded or fewer than 3,
     * otherwise the first two, then a "more" row when there are over two, then an activity header
     * and the activities. Five collapsed lines give header, two lines and a "more" row with isOpen
     * false.
     */
    private void processRecommendList() {
        recommendResultList = new ArrayList<RecommendInfo>();
        boolean isHideBottomMargin = false;
        if (recommendLineList != null && recommendLineList.size() > 0) {
            RecommendInfo lineInfo = new RecommendInfo();
            lineInfo.itemType = 0;
            lineInfo.content = "班车推荐";
            lineInfo.imgId = R.drawable.icon_recommend_line;
            recommendResultList.add(lineInfo);
            if (isOpenRecommend || recommendLineList.size() < 3) {
                recommendResultList.addAll(recommendLineList);
            } else {
                recommendResultList.add(recommendLineList.get(0));
                recommendResultList.add(recommendLineList.get(1));
            }

            if (recommendLineList.size() > 2) {
                RecommendInfo showMoreInfo = new RecommendInfo();
                showMoreInfo.itemType = 2;
                showMoreInfo.moreType = 1;
                showMoreInfo.isOpen = isOpenRecommend;
                recommendResultList.add(showMoreInfo);
            } else {
                // With two or fewer lines there is no "more" row, so the last line row drops its
                // bottom margin before the activity header.
                isHideBottomMargin = true;
            }
        }

        if (recommendActivityList != null && recommendActivityList.size() > 0) {
            RecommendInfo activityInfo = new RecommendInfo();
            activityInfo.itemType = 0;
            activityInfo.content = "嗒嗒活动";
            activityInfo.imgId = R.drawable.icon_recommend_activity;
            recommendResultList.add(activityInfo);

            recommendResultList.addAll(recommendActivityList);
        } else {
            // With no activity section there is no header to sit against, so the margin stays as
            // it is.
            isHideBottomMargin = false;
        }
        if (isHideBottomMargin) {
            for (int i = 0; i < recommendResultList.size(); i++) {
                RecommendInfo currInfo = recommendResultList.get(i);
                // The activity header is found by its content text, and the row just before it is
                // the last line row.
                if (!TextUtils.isEmpty(currInfo.content) && "嗒嗒活动".equals(currInfo.content)) {
                    RecommendInfo lastLineInfo = recommendResultList.get(i - 1);
                    lastLineInfo.isHideBottomMargin = true;
                    break;
                }
            }
        }
    }

    /**
     * On the first page, builds a new result list headed by a search-results row, then either
     * lines alone when more pages follow, lines plus a custom-line row on the last page, or a
     * single type-5 row naming both places when nothing matched. Later pages append, adding the
     * custom-line row once paging ends.
     */
    private void processQueryList(boolean isFirstPageIndex, boolean isHasMoreData) {
        if (isFirstPageIndex) {
            queryResultList = new ArrayList<RecommendInfo>();

            RecommendInfo queryResultInfo = new RecommendInfo();
            queryResultInfo.itemType = 0;
            queryResultInfo.content = "搜索结果";
            queryResultInfo.imgId = R.drawable.icon_recommend_query;
            queryResultList.add(0, queryResultInfo);
            if (isHasMoreData) {
                if (queryLineList != null && queryLineList.size() > 0) {
                    queryResultList.addAll(queryLineList);
                }
            } else {
                if (queryLineList != null && queryLineList.size() > 0) {
                    queryResultList.addAll(queryLineList);
                    RecommendInfo customRecommend = new RecommendInfo();
                    customRecommend.itemType = 2;
                    customRecommend.moreType = 2;
                    queryResultList.add(customRecommend);
                } else {
                    RecommendInfo emptyInfo = new RecommendInfo();
                    emptyInfo.itemType = 5;
                    // When the address is the current-location label set by setCurrentAddressInfo,
                    // the more specific definiteAddress is shown if one exists; otherwise
                    // mainAddress is used.
                    emptyInfo.onSiteName = "我的位置".equals(onSiteInfo.mainAddress) ? TextUtils.isEmpty(onSiteInfo.definiteAddress) ? onSiteInfo.mainAddress : onSiteInfo.definiteAddress : onSiteInfo.mainAddress;
                    emptyInfo.offSiteName = "我的位置".equals(offSiteInfo.mainAddress) ? TextUtils.isEmpty(offSiteInfo.definiteAddress) ? offSiteInfo.mainAddress : offSiteInfo.definiteAddress : offSiteInfo.mainAddress;
                    queryResultList.add(emptyInfo);
                }
            }
        } else {
            if (isHasMoreData) {
                queryResultList.addAll(queryLineList);
            } else {
                if (queryLineList != null && queryLineList.size() > 0) {
                    queryResultList.addAll(queryLineList);

                } else {
                    // A final later page with no rows still gets the custom-line row, after the
                    // toast.
                    ToastUtil.showShort("没有更多数据...");
                }
                RecommendInfo customRecommend = new RecommendInfo();
                customRecommend.itemType = 2;
                customRecommend.moreType = 2;
                queryResultList.add(customRecommend);

            }
        }

    }

    @Override
    public void onClick(View v) {
        // Handles the picker, retry, query and notice-close clicks; each case acts on the current
        // isShowQueryResult mode.
        switch (v.getId()) {
            case R.id.retryBtn:
                if (isShowQueryResult == false) {//推荐界面
                    showProgressDialog("加载中...");
                    // After the progress dialog appears, the retry waits 500 ms on the main
                    // thread, then reloads the whole feed in recommendation mode.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestAllRecommend();
                        }
                    }, 500);
                } else {//搜索结果界面
                    showProgressDialog("查询中...");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // In search mode a retry restarts the search from page 1 with the same
                            // places.
                            queryPageIndex = 1;
                            requestGetRealLines(onSiteInfo, offSiteInfo, QUERY_PAGE_SIZE + "",
                                    queryPageIndex + "", startTime, selectMaxTime,
                                    selectMinTime);
                        }
                    }, 500);
                }
                break;
            case R.id.ivQuerySwitch:
                // Swaps start and destination while the icon spins; results for the old direction
                // no longer match, so search mode falls back to the feed.
                switchStartAnimation();
                AddressInfo tempOnSiteInfo = onSiteInfo;
                AddressInfo tempOffSiteInfo = offSiteInfo;
                setOnSiteInfo(tempOffSiteInfo);
                setOffSiteInfo(tempOnSiteInfo);
                if (isShowQueryResult) {
                    queryToRecommend();
                }
                break;
            case R.id.tvQueryOnSite:
                QueryAddressActivity.startFromThisActivity(this, "您的出发地", true,
                        REQUEST_CODE_ON_SITE);
                break;
            case R.id.ivOnSiteClear:
                setOnSiteInfo(null);
                break;
            case R.id.tvQueryOffSite:
                QueryAddressActivity.startFromThisActivity(this, "您的目的地", true,
                        REQUEST_CODE_OFF_SITE);
                break;
            case R.id.ivOffSiteClear:
                setOffSiteInfo(null);
                break;
            case R.id.ivQuery:
                // 发起搜索查询
                if (!isShowQueryResult) {
                    // Checks run in order: both places empty, start empty, destination empty,
                    // address objects missing, then identical places, and each stops with its own
                    // toast.
                    if (TextUtils.isEmpty(tvQueryOnSite.getText().toString().trim())
                            && TextUtils.isEmpty(tvQueryOffSite.getText().toString().trim())) {
                        ToastUtil.showShort("请输入出发地和目的地");
                        break;
                    }
                    if (TextUtils.isEmpty(tvQueryOnSite.getText().toString().trim())) {
                        ToastUtil.showShort("请输入出发地");
                        break;
                    }
                    if (TextUtils.isEmpty(tvQueryOffSite.getText().toString().trim())) {
                        ToastUtil.showShort("请输入目的地");
                        break;
                    }
                    if (onSiteInfo == null || offSiteInfo == null) {
                        ToastUtil.showShort("输入的地点出错,请重新输入");
                        break;
                    }

                    // Both places are compared to four decimal places, so 31.23041 and 31.23044
                    // both format as 31.2304 and count as the same place.
                    DecimalFormat df = new DecimalFormat(".0000");

                    if (df.format(onSiteInfo.latitude)
                            .equals(df.format(offSiteInfo.latitude))
                            && df.format(onSiteInfo.longitude).equals(
                            df.format(offSiteInfo.longitude))) {
                        ToastUtil.showShort("您输入的出发地和目的地相同，请重新输入");
                        break;
                    }

                    // 点击查询按钮
                    ivQuery.setImageResource(R.drawable.selector_btn_del);
                    // Enters search mode: the query button becomes a delete button and stays
                    // disabled until the first page returns, and the column header is hidden.
                    isShowQueryResult = !isShowQueryResult;
                    ivQuery.setClickable(false);
                    showRecommendCol(false);
                    showProgressDialog("查询中...");
                    queryPageIndex = 1;
                    requestGetRealLines(onSiteInfo, offSiteInfo, QUERY_PAGE_SIZE + "",
                            queryPageIndex + "", startTime, selectMaxTime,
                            selectMinTime);

                } else {
                    // Pressing the button while results are showing acts as delete and returns to
                    // the feed.
                    queryToRecommend();
                }
                break;
            case R.id.ivNoticeClose:
                if (noticeMsgInfo != null) {
                    // Records the notice id as closed, so later setNoticeMsgView calls keep the
                    // banner hidden.
                    NoticeMsgManager.setClose(noticeMsgInfo.id);
                }
                closeNoticeLayout();
                break;
            default:
                break;
        }

    }

    private void switchStartAnimation() {
        // A 300 ms full turn around the icon's centre, during which the icon ignores clicks so
        // swaps cannot overlap.
        RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent means nothing was picked, and the current places stay as they are.
        if (data != null) {
            switch (requestCode) {
                case REQUEST_CODE_ON_SITE:// 出发地

                    AddressInfo onInfo = (AddressInfo) data
                            .getSerializableExtra("address");
                    if (isShowQueryResult) {
                        // While results are showing, picking a start with a different mainAddress
                        // leaves search mode before the new place is applied.
                        if (onSiteInfo != null && onInfo != null && !onSiteInfo.mainAddress.equals(onInfo.mainAddress)) {
                            queryToRecommend();
                        }
                    }
                    setOnSiteInfo(onInfo);
                    break;
                case REQUEST_CODE_OFF_SITE:// 目的地

                    AddressInfo offInfo = (AddressInfo) data
                            .getSerializableExtra("address");
                    if (isShowQueryResult) {
                        // Same rule for the destination: a different mainAddress during search
                        // returns to the feed.
                        if (offSiteInfo != null && offInfo != null && !offSiteInfo.mainAddress.equals(offInfo.mainAddress)) {
                            queryToRecommend();
                        }
                    }
                    setOffSiteInfo(offInfo);

                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Keeps the field and the label together; a null clears the label, which makes the next query
     * fail validation.
     */
    private void setOnSiteInfo(AddressInfo info) {
        onSiteInfo = info;
        if (info != null) {
            tvQueryOnSite.setText(info.mainAddress);
        } else {
            tvQueryOnSite.setText("");
        }


    }

    private void setOffSiteInfo(AddressInfo info) {
        offSiteInfo = info;
        if (info != null) {
            tvQueryOffSite.setText(info.mainAddress);
        } else {
            tvQueryOffSite.setText("");
        }
    }


    public void onEvent(GetLocationSucceedEvent getLocationSucceedEvent) {
        setCurrentAddressInfo(getLocationSucceedEvent.aMapLocation);
    }

    /**
     * Wraps a location fix as an AddressInfo labelled with the current-location text, using the
     * AOI name as definiteAddress when there is one.
     */
    private void setCurrentAddressInfo(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            AddressInfo currentAddressInfo = new AddressInfo();
            if (!TextUtils.isEmpty(aMapLocation.getAoiName())) {
                currentAddressInfo.definiteAddress = aMapLocation.getAoiName();
            }
            currentAddressInfo.mainAddress = "我的位置";
            currentAddressInfo.descAddress = aMapLocation.getAddress();
            currentAddressInfo.latitude = aMapLocation.getLatitude();
            currentAddressInfo.longitude = aMapLocation.getLongitude();
            currentAddressInfo.cityCode = aMapLocation.getCityCode();
            // The on-site field is filled from location only while no other start point has been
            // chosen. The field is set directly, and onSiteInfo is assigned without calling
            // setOnSiteInfo.
            if (tvQueryOnSite != null && tvQueryOnSite.getHint().toString().equals("出发地")
                    && (onSiteInfo == null || "我的位置".equals(onSiteInfo.mainAddress))) {
                tvQueryOnSite.setText("我的位置");
                onSiteInfo = currentAddressInfo;
            }
        }

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Passes raw coordinates to the server call; note that longitude comes before latitude for
     * each place.
     */
    private void requestGetRealLines(String onSiteCityCode, Double onSiteLng, Double onSiteLat,
                                     String offSiteCityCode, Double offSiteLng, Double offSiteLat,
                                     String pageSize, String pageIndex, String startTime,
                                     String maxStartTime, String minStartTime) {
        UrlHttpManager.getInstance().getRealLines(this, onSiteCityCode,
                onSiteLng, onSiteLat, offSiteCityCode, offSiteLng, offSiteLat,
                pageSize, pageIndex, startTime, maxStartTime, minStartTime,
                TOKEN_GET_REAL_LINES);
    }

    /**
     * Unpacks both AddressInfo objects, so both must be non-null; the query button checks this
     * before the first search.
     */
    private void requestGetRealLines(AddressInfo onSiteInfo, AddressInfo offSiteInfo,
                                     String pageSize, String pageIndex, String startTime,
                                     String maxStartTime, String minStartTime) {
        requestGetRealLines(onSiteInfo.cityCode, onSiteInfo.longitude,
                onSiteInfo.latitude, offSiteInfo.cityCode, offSiteInfo.longitude,
                offSiteInfo.latitude, pageSize, pageIndex, startTime,
                maxStartTime, minStartTime);
    }

    /**
     * The state layouts share these steps: the no-data and error variants stop both pagers, empty
     * the adapter, remove the bottom padding and show the tab background.
     */
    private void showNoDataLayout() {
        isLoadingMoreByRecommend = false;
        isLoadingMoreByQuery = false;
        noDataLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        recommendAdapter.refreshList(null);
        listView.setPadding(0, 0, 0, 0);
        tabBottomBg.setVisibility(View.VISIBLE);
    }

    private void showContentLayout() {
        // In the content state the list is padded by the tab bar height, rounded to the nearest
        // pixel, so 49.5px becomes 50.
        float px = mContext.getResources().getDimension(R.dimen.tabBottomHeight);
        listView.setPadding(0, 0, 0, (int) (0.5f + px));
        noDataLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        tabBottomBg.setVisibility(View.GONE);
    }

    private void showErrorLayout() {
        isLoadingMoreByRecommend = false;
        isLoadingMoreByQuery = false;
        noDataLayout.setVisibility(View.GONE);
        ivIcon.setImageResource(R.drawable.icon_common_error);
        errorLayout.setVisibility(View.VISIBLE);
        recommendAdapter.refreshList(null);
        listView.setPadding(0, 0, 0, 0);
        tabBottomBg.setVisibility(View.VISIBLE);
    }

    private void showNoNetworkLayout() {
        isLoadingMoreByRecommend = false;
        isLoadingMoreByQuery = false;
        noDataLayout.setVisibility(View.GONE);
        ivIcon.setImageResource(R.drawable.icon_common_no_net);
        errorLayout.setVisibility(View.VISIBLE);
        recommendAdapter.refreshList(null);
        listView.setPadding(0, 0, 0, 0);
        tabBottomBg.setVisibility(View.VISIBLE);
        // The no-network state also detaches the column header; queryToRecommend attaches it again
        // through showRecommendCol.
        showRecommendCol(false);
    }

    public void setErrorLayoutTextView(String error) {
        errorTextView.setText(error);
    }

    private void showNoticeLayout(String content) {
        llNotice.setVisibility(View.VISIBLE);
        tvNotice.setText(content);
    }

    private void closeNoticeLayout() {
        llNotice.setVisibility(View.GONE);
    }

    /**
     * The banner shows only while the notice is within its show time and has not been closed; the
     * notice is kept either way so the close button can record its id.
     */
    private void setNoticeMsgView(NoticeMsgInfo noticeMsgInfo) {
        if (noticeMsgInfo != null) {
            if (NoticeMsgManager.isInShowTime(noticeMsgInfo)
                    && !NoticeMsgManager.isClosed(noticeMsgInfo.id)) {
                showNoticeLayout(noticeMsgInfo.content);
            } else {
                closeNoticeLayout();
            }
        } else {
            closeNoticeLayout();
        }
        this.noticeMsgInfo = noticeMsgInfo;
    }

    public void onEvent(GetNewCommonDataEvent getNewCommonDataEvent) {
        CommonDataInfo commonDataInfo = getNewCommonDataEvent.commonDataInfo;
        setNoticeMsgView(commonDataInfo.noticeMsgInfo);
    }

    public void onEvent(NoticeMsgEvent baseEvent) {
        NoticeMsgInfo noticeMsgInfo = baseEvent.noticeMsgInfo;
        // Only announceType 1, the floating top notice, reaches the banner.
        if (noticeMsgInfo != null && noticeMsgInfo.announceType == 1) {// 设置顶部悬浮公告
            setNoticeMsgView(noticeMsgInfo);
        }
    }

    /**
     * Login, network and payment changes only mark the feed, and onResume does the reload.
     */
    public void onEvent(LoginEvent baseEvent) {
        isNeedToUpdateRecommendLines = true;
    }

    /**
     * A network event without info does not trigger a reload.
     */
    public void onEvent(NetStateEvent baseEvent) {
        if (baseEvent.info != null) {
            isNeedToUpdateRecommendLines = true;
        }
    }

    public void onEvent(RefreshPayStateChangeEvent baseEvent) {
        isNeedToUpdateRecommendLines = true;
    }

    /**
     * A city change reloads the feed and column at once, and the column then uses the new city's
     * cache key.
     */
    public void onEvent(CurrentCityInfoChangedEvent baseEvent) {
        requestAllRecommend();
    }

    private void processAndRefreshRecommend() {
        processRecommendList();
        refreshRecommendUI();
    }

    /**
     * When paging has ended, suggested activities near the destination are requested and appended
     * under their own header.
     */
    private void processAndRefreshQuery(boolean isFirstPageIndex, boolean isHasMoreData) {
        processQueryList(isFirstPageIndex, isHasMoreData);
        recommendAdapter.refreshList(queryResultList);
        showContentLayout();
        if (isHasMoreData == false) {

            requestRecommendActivity(offSiteInfo);
        }
    }

    /**
     * An empty or missing feed falls back to the no-data layout.
     */
    private void refreshRecommendUI() {
        if (recommendResultList != null && recommendResultList.size() > 0) {
            recommendAdapter.refreshList(recommendResultList);
            showContentLayout();
        } else {
            showNoDataLayout();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before requesting so that later resumes do not reload again.
        if (isNeedToUpdateRecommendLines) {
            isNeedToUpdateRecommendLines = false;
            requestAllRecommend();
        }
    }

    /**
     * Logs the custom-line tap, then sends logged-out users to login; otherwise it fetches common
     * addresses, whose reply opens the next screen.
     */
    public void startNewLine() {
        BusinessEventInfo info = new BusinessEventInfo("custom_click", 0);
        BusinessEventHelper.getInstance().saveEventInfo(info);
        if (GApp.instance().getUserInfo() == null) {
            LoginActivity.startThisActivity((Activity) mContext);
        } else {
            requestCommonAddress();
        }
    }

    /**
     * Resets the activity page and both completion flags before firing the requests; the column
     * request is not part of the paired check.
     */
    private void requestAllRecommend() {
        activityPageIndex = 1;
        isQuestFinishByLine = false;
        isQuestFinishByActivity = false;
        requestLineRecommend();
        requestActivityFlow();
        requestRecommendCol();
    }

    private void requestRecommendCol(){
        UrlHttpManager.getInstance().getHomeRecommendColumn(this,TOKEN_GET_RECOMMEND_COL);
    }

    private void requestCommonAddress() {
        UrlHttpManager.getInstance().getCommonAddress(this, TOKEN_GET_COMMON_ADDRESS);
    }

    private void requestLineRecommend() {
        UrlHttpManager.getInstance().getLineRecommend(this, TOKEN_GET_LINE_RECOMMEND);
    }

    private void requestRecommendActivity(AddressInfo offSiteInfo) {
        UrlHttpManager.getInstance().getRecommendActivity(this, offSiteInfo.longitude,
                offSiteInfo.latitude, TOKEN_GET_RECOMMEND_ACTIVITY);
    }

    private void requestActivityFlow() {
        UrlHttpManager.getInstance().getActivityFlow(this, activityPageIndex, TOKEN_GET_ACTIVITY_FLOW);
    }


    /**
     * Leaves search mode: restores the query icon, shows the feed last built by
     * processRecommendList, and attaches the column header again.
     */
    private void queryToRecommend() {
        ivQuery.setImageResource(R.drawable.selector_btn_query);
        isShowQueryResult = !isShowQueryResult;
        refreshRecommendUI();
        showRecommendCol(true);
    }

    /**
     * A NetworkError shows the no-network layout; any other error shows the generic error layout,
     * both with responseCode appended.
     */
    private void processErrorAndRefreshUI(BaseError error, int responseCode) {
        if (error instanceof NetworkError) {
            setErrorLayoutTextView(getResources()
                    .getString(R.string.default_nonetwork_str) + "[" + responseCode + "]");
            showNoNetworkLayout();
        } else {
            setErrorLayoutTextView(getResources()
                    .getString(R.string.default_error_str) + "[" + responseCode + "]");
            showErrorLayout();
        }
    }

    /**
     * For a server-side failure the server's message is used when present, otherwise the default
     * text, followed by the result code in brackets.
     */
    private void processErrorAndRefreshUI(ResultData resultData){
        if (!TextUtils.isEmpty(resultData.getMsg())) {
            setErrorLayoutTextView(resultData.getMsg() + "[" + resultData.code + "]");
        } else {
            setErrorLayoutTextView(getResources().getString(R.string.default_error_str) + "[" + resultData.code + "]");
        }
        showErrorLayout();
    }


    /**
     * Selection 0 is the picker header; the checks let this run before the view exists or before
     * any header is attached.
     */
    public void scrollToHeader() {
        if (listView != null && listView.getHeaderViewsCount() > 0) {
            listView.setSelection(0);
        }
    }


}
