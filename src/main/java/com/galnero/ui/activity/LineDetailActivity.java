/*
 * Shows the detail screen for one bus line. It reads the line code, start date and drawer flag
 * from the intent, fills the screen from cached line info and route, then requests fresh data.
 * Every server reply comes back through onSuccess or onFailure with a token that says which
 * request it answers. Base info drives the ticket buttons, price, labels and times. Route data
 * drives the site list and the map fragment. A Handler loop opens a socket and polls bus positions
 * every five seconds, but only from ten minutes before departure until ninety minutes after.
 * onResume starts the loop, and onPause and onDestroy stop it.
 */
package com.galnero.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnero.GApp;
import com.galnero.R;
import com.galnero.common.data.CacheFromSDUtil;
import com.galnero.common.data.PrefManager;
import com.galnero.common.utils.TimeUtil;
import com.galnero.data.statistics.StatisticsUtils;
import com.galnero.entity.BusinessEventInfo;
import com.galnero.entity.CurrentGPSInfo;
import com.galnero.entity.Labels;
import com.galnero.entity.LineDetailBaseInfo;
import com.galnero.entity.LineMonthScheduleInfo;
import com.galnero.entity.LineSeasonScheduleInfo;
import com.galnero.entity.OnAndOffSiteInfo;
import com.galnero.event.RefreshPayStateChangeEvent;
import com.galnero.methods.ActivityRecord;
import com.galnero.methods.BusinessEventHelper;
import com.galnero.methods.MsgListenerManager;
import com.galnero.methods.MyLocationManager;
import com.galnero.methods.Tag;
import com.galnero.methods.chat.ChatManager;
import com.galnero.methods.chat.ConversationHelper;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.BusLocationParser;
import com.galnero.network.parser.ChatRoomInfoParser;
import com.galnero.network.parser.LineBaseParser;
import com.galnero.network.parser.LineScheduleListParser;
import com.galnero.network.parser.OnAndOffSiteListParser;
import com.galnero.network.parser.PageDetailParser;
import com.galnero.network.parser.ResultData;
import com.galnero.network.parser.ShareDataParser;
import com.galnero.network.socket.ISocketResponse;
import com.galnero.network.socket.SocketClient;
import com.galnero.ui.adapter.SiteListAdapter;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.dialog.ChooseBuyTicketTypeDialog;
import com.galnero.ui.dialog.GroupBusDialog;
import com.galnero.ui.dialog.ShareDialog;
import com.galnero.ui.fragment.OnAndOffSiteFragment;
import com.galnero.ui.page.ExtraPage;
import com.galnero.ui.view.DdbFontHandler;
import com.galnero.ui.view.DynamicGuideView;
import com.galnero.ui.view.NewcomerGuideView;
import com.galnero.ui.view.SlidingDrawer;
import com.galnero.utils.DoubleAgent;
import com.galnero.utils.IntentUtils;
import com.galnero.utils.ScreenUtil;
import com.galnero.utils.StringUtil;
import com.galnero.utils.ToastUtil;
import com.galnero.utils.Utils;
import com.galnero.widget.SchemeIntent;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 班次详情
 */
@Tag(getTagName = LineDetailActivity.ACTIVITY_NAME)
public class LineDetailActivity extends SecondaryActivity implements View.OnClickListener, MsgListenerManager.MsgListener {
    public static final String ACTIVITY_NAME = "LineDetailActivity";
    /**
     * Intent extra keys. startThisActivity writes them and onCreate reads them back.
     */
    private static final String LINE_CODE = "line_code";
    private static final String LINE_START_DATE = "start_date";
    /**
     * Request tokens are passed to UrlHttpManager and handed back to onSuccess and onFailure.
     * Together with the tokens 5, 6 and 7 declared further down, they must stay distinct, because
     * each switch picks its branch by value.
     */
    private static final int LINE_DETAIL_TOKEN = 1;
    private static final int GET_SHARE_TOKEN = 2;
    private static final int GET_PAGE_DETAIL_TOKEN = 3;
    /**
     * 10 minutes in milliseconds (600,000). The bus-location window opens this long before
     * departure.
     */
    private static final int BEFORE_LINE_START_TIME = 60 * 10 * 1000;//提前十分钟准备
    /**
     * 90 minutes in milliseconds (5,400,000). The window closes this long after departure.
     */
    private static final int AFTER_LINE_START_TIME = 90 * 60 * 1000;
    /**
     * Handler message codes. They use a separate channel from the request tokens, so sharing the
     * values 1 and 2 does not clash.
     */
    private static final int HANDLER_TO_OPEN_SOCKET = 1;
    private static final int HANDLER_TO_GET_BUS_LOCATION = 2;
    private static final String LINE_IS_OPEN_MENU = "is_open_menu";
    private static final int REQUEST_GET_LINE_PATH = 5;
    /**
     * Request code used when a line-detail error code sends the user to login. onActivityResult
     * acts only on FINISH_UI_CODE, so a result for this code takes its default branch.
     */
    private static final int RESULT_LOGIN = 1;
    /**
     * Event types for handleStatisticsByType. Each one maps to one business event name.
     */
    public static final int TYPE_INIT = 1;
    public static final int TYPE_EVENT_GUIDE_SHOW = 2;
    public static final int TYPE_EVENT_GUIDE_SLIDE = 3;
    private final int RESULT_PAY = 1;
    /**
     * When a child activity returns with this request code, onActivityResult finishes this screen.
     */
    private final int FINISH_UI_CODE = 2;


    /**
     * Taken from the intent. It opens the drawer at startup and decides whether drawer opens are
     * counted in statistics.
     */
    private boolean isOpenMenu;//是否开启侧边栏
    /**
     * Set on every drawer close. With isOpenMenu true, the automatic open at launch is not
     * counted, but any open after a close is. With isOpenMenu false, every open is counted.
     */
    private boolean statisticSign;
    //顶部
    private View topRightView;
    private FrameLayout flShare;
    private LinearLayout llLabelLayout;
    private TextView tvMoney;
    private TextView tvPintuan;
    private TextView tvMoneyUnit;//¥ 符号
    private TextView tvMoneyLeft;//原始价格
    private TextView tvMoneyDivider, tvMoneyRight;//未尾价格区别展示
    private TextView tvCarNumber;//车牌号
    private ImageView ivKnow;//了解拼团
    //region sale ticket area
    private SlidingDrawer slidingDrawer;
    /**
     * Ticket button containers. setData shows only the ones that match the line's ticket types.
     */
    private View flDayTicketLayout, flBuyTicketLayout, flMonthTicketLayout;
    /**
     * Discount badges. Each is shown when the matching ticket has ticketDiscount "1".
     */
    private ImageView ivDayTicketFlag, ivMonthTicketFlag, ivBuyTicketFlag;
    private TextView tvDayTicketBtn, tvMonthTicketBtn;
    //endregion
    private View siteContentLayout;
    private ListView siteListView;
    private SiteListAdapter siteListAdapter;
    private OnAndOffSiteFragment onAndOffSiteFragment;
    /**
     * Null until the cache callback or a server reply fills it. Many handlers check it before use,
     * and setData replaces it with each new reply.
     */
    private LineDetailBaseInfo lineBaseInfo;
    private LinearLayout flExtra;
    /**
     * Rebuilt on each successful page-detail reply that has items.
     */
    private ExtraPage extraPage;
    private RelativeLayout llPreSell;
    private TextView tvJoinCount;
    private TextView tvOnSite;
    private TextView tvOffSite;
    private TextView tvTime;
    private RelativeLayout rlLineDetail;

    /**
     * Required. initData finishes the screen when it is empty.
     */
    private String lineCode;
    /**
     * Passed along with the base-info, page-detail and share requests and copied onto the line
     * info in setData.
     */
    private String areaLineStartDate = "";
    /**
     * Created in onCreate. It is opened and closed by the Handler loop and closed for good in
     * onDestroy.
     */
    SocketClient socketClient;
    /**
     * The site the user tapped in the list. It is kept until the by-site-id reply uses it to focus
     * the on or off button and show that site, then cleared.
     */
    private OnAndOffSiteInfo lastSiteInfo;
    private ImageView ivChat;

    /**
     * The order matters. The extras must be read before findView, which uses isOpenMenu. initData
     * must run after findView, because it uses the adapter and the map fragment that findView sets
     * up.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //常用对象
        SchemeIntent intent = new SchemeIntent(getIntent());
        // areaLineStartDate is overwritten by whatever the intent carries for this key.
        lineCode = intent.getStringExtra(LINE_CODE);
        areaLineStartDate = intent.getStringExtra(LINE_START_DATE);
        isOpenMenu = intent.getBooleanExtra(LINE_IS_OPEN_MENU, false);
        // Sets the content view, binds views and builds the site adapter.
        findView();
        // Reads the cache and starts the base-info and route requests. It returns early, leaving
        // the error layout, when there is no network.
        initData();
        //注册广播等
        EventBus.getDefault().register(this);
        // Lets receiveMsg refresh the unread chat badge. onDestroy removes it.
        MsgListenerManager.getInstance().addListener(this);
        // onResume runs after onCreate, so the Handler finds this client already built.
        socketClient = new SocketClient();
        socketClient.setRespListener(new ISocketResponse() {
            @Override
            public void onSocketResponse(String code, String txt) {
                // The time window is checked again here because a socket reply can arrive after
                // the window has closed. Outside the window, passing null clears the bus markers.
                ArrayList<CurrentGPSInfo> currentGPSInfoList = BusLocationParser.onSocketResponse(code, txt);
                if (isTimeToGetBusLoaction()) {
                    onAndOffSiteFragment.updateBusMarkers(currentGPSInfoList);
                } else {
                    onAndOffSiteFragment.updateBusMarkers(null);
                }
            }

            // Send failures are ignored here. The polling message sends again every five seconds
            // while the socket is runnable.
            @Override
            public void onSendFailure() {
            }
        });
        //statistics
        handleStatistics();

        //new guide UI
        if (PrefManager.getPrefBoolean("pref_key_first_guide_line_detail", true)) {
            handleStatisticsByType(TYPE_EVENT_GUIDE_SHOW);
            setSwipeBackEnable(false);
            addNewcomerGuideView();
        }
    }

    /**
     * Records the "detail" event once per creation.
     */
    private void handleStatistics() {
        handleStatisticsByType(TYPE_INIT);
    }

    /**
     * Maps a type to its event name and saves it through BusinessEventHelper. Any other type is
     * ignored.
     */
    private void handleStatisticsByType(int type) {
        switch (type) {
            case TYPE_INIT:
                BusinessEventInfo eventInfo = BusinessEventHelper.createBusinessEventInfo("detail");
                BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
                break;
            case TYPE_EVENT_GUIDE_SHOW:
                BusinessEventInfo guideEventInfo = BusinessEventHelper.createBusinessEventInfo("guide_show");
                BusinessEventHelper.getInstance().saveEventInfo(guideEventInfo);
                break;
            case TYPE_EVENT_GUIDE_SLIDE:
                BusinessEventInfo guidesSLideEventInfo = BusinessEventHelper.createBusinessEventInfo("guide_slide");
                BusinessEventHelper.getInstance().saveEventInfo(guidesSLideEventInfo);
                break;

            default:
                break;
        }

    }

    /**
     * The title bar with the share button is set up before setContentView. The map fragment can
     * only be looked up by id after the layout is set.
     */
    private void findView() {
        //顶部
        topRightView = View.inflate(this, R.layout.include_top_right_view, null);
        flShare = topRightView.findViewById(R.id.flShare);
        flShare.setOnClickListener(this);
        setTitleView("班次详情", topRightView);
        //中部
        setContentView(R.layout.activity_line_class_detail);
        onAndOffSiteFragment = (OnAndOffSiteFragment) getSupportFragmentManager().findFragmentById(R.id.onAndOffSiteFragment);
        //region sale ticket area
        flDayTicketLayout = findViewById(R.id.flDayTicketLayout);
        tvDayTicketBtn = findViewById(R.id.tvDayTicketBtn);
        ivDayTicketFlag = findViewById(R.id.ivDayTicketFlag);
        tvMonthTicketBtn = findViewById(R.id.tvMonthTicketBtn);
        flMonthTicketLayout = findViewById(R.id.flMonthTicketLayout);

        ivMonthTicketFlag = findViewById(R.id.ivMonthTicketFlag);
        flBuyTicketLayout = findViewById(R.id.flBuyTicketLayout);
        ivBuyTicketFlag = findViewById(R.id.ivBuyTicketFlag);
        //endregion
        siteContentLayout = findViewById(R.id.siteContentLayout);
        siteListView = findViewById(R.id.siteListView);
        slidingDrawer = findViewById(R.id.slidingDrawer);
        flExtra = findViewById(R.id.flExtra);

        llPreSell = findViewById(R.id.llPreSell);
        tvJoinCount = findViewById(R.id.tvJoinCount);
        tvOnSite = findViewById(R.id.tvOnSite);
        tvOffSite = findViewById(R.id.tvOffSite);
        tvTime = findViewById(R.id.tvTime);
        tvMoney = findViewById(R.id.tvMoney);
        // Draws the price in bold through the paint, without needing a bold typeface.
        tvMoney.getPaint().setFakeBoldText(true);
        tvMoneyLeft = findViewById(R.id.tvMoneyLeft);
        tvMoneyRight = findViewById(R.id.tvMoneyRight);
        llLabelLayout = findViewById(R.id.llLabelLayout);
        tvPintuan = findViewById(R.id.tvPintuan);
        tvMoneyUnit = findViewById(R.id.tvMoneyUnit);
        tvMoneyDivider = findViewById(R.id.tvMoneyDivider);
        tvCarNumber = findViewById(R.id.tvCarNumber);
        ivChat = findViewById(R.id.ivChat);
        ivKnow = findViewById(R.id.ivKnow);
        rlLineDetail = findViewById(R.id.rl_line_detail);
        ivKnow.setOnClickListener(this);
        //
        slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                onAndOffSiteFragment.setGesturesEnabled(true);
                statisticSign = true;
            }
        });
        slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                onAndOffSiteFragment.setGesturesEnabled(false);
                // Counted only when the previous screen was MainActivity (see
                // handlerStatisticsByType). It is skipped for the automatic open requested by the
                // caller until the drawer has closed once.
                if (!isOpenMenu || statisticSign)
                    handlerStatisticsByType("detail_list");
            }
        });
        // Opens the site drawer at launch when the caller asked for it.
        if (isOpenMenu)
            slidingDrawer.open();
        //
        onAndOffSiteFragment.setUpdateLocation(true);
        // The adapter gets the drawer and its content layout along with the data it shows.
        siteListAdapter = new SiteListAdapter(this, siteContentLayout, slidingDrawer);
        siteListView.setAdapter(siteListAdapter);
        // Tapping a site asks for a new on/off pair (see siteListOnItemEvent).
        siteListView.setOnItemClickListener(siteListOnItemEvent);
        //
        flDayTicketLayout.setOnClickListener(this);
        flMonthTicketLayout.setOnClickListener(this);
        flBuyTicketLayout.setOnClickListener(this);
        ivChat.setOnClickListener(this);
    }

    /**
     * Loads everything from scratch. It is also called by onRetryClick and on a pay-state event.
     * Cached base info only sets lineBaseInfo and the site ids, while prices and buttons wait for
     * setData. The network requests are always sent, and their replies redraw the same views and
     * save fresh cache.
     */
    private void initData() {
        // With no network, the screen shows the error layout and stops. The retry button calls
        // initData again.
        if (!Utils.isNetworkConnected(this)) {
            showErrorLayout();
            ToastUtil.showShort(R.string.network_error_msg);
            return;
        }
        if (StringUtil.isEmptyString(lineCode)) {
            ToastUtil.showShort("线路获取失败,请重新选择");
            finish();
            return;
        }
        showLoadingLayout();
        onAndOffSiteFragment.showLoadingLayout();
        // The key is the prefix plus lineCode, the same key the LINE_DETAIL_TOKEN reply saves
        // under.
        CacheFromSDUtil.getCache("pref.line.on.and.off.site.id.json" + lineCode, new CacheFromSDUtil.CacheListener() {
            @Override
            public void onGetCache(String cache) {
                if (!StringUtil.isEmptyString(cache)) {
                    LineBaseParser parser = new LineBaseParser();
                    parser.parser(cache);
                    if (parser.lineInfo != null) {
                        lineBaseInfo = parser.lineInfo;
                        siteListAdapter.setOnOffSiteId(lineBaseInfo.onSiteId, lineBaseInfo.offSiteId);
                        onAndOffSiteFragment.setOnOffSiteId(lineBaseInfo.onSiteId, lineBaseInfo.offSiteId);
                    }
                }
            }
        });
        requestLineBase();
        //
        CacheFromSDUtil.getCache("pref.line.path.json" + lineCode, new CacheFromSDUtil.CacheListener() {
            @Override
            public void onGetCache(String cache) {
                if (!StringUtil.isEmptyString(cache)) {
                    OnAndOffSiteListParser parser = new OnAndOffSiteListParser();
                    parser.parser(cache);
                    siteListAdapter.refreshList(parser.onAndOffList);
                    onAndOffSiteFragment.setPathData(parser.onAndOffList, parser.pathList, parser.isShowVirtualMap, true);
                    onAndOffSiteFragment.showFullRouteView();
                }
            }
        });
        requestLinePathData();//包含上下车站点信息
    }

    /**
     * 根据时间判断何时刷新位置信息
     */
    public boolean isTimeToGetBusLoaction() {
        boolean inTime = false;
        if (lineBaseInfo != null) {
            long serverTime = TimeUtil.getServerTime();
            String dateS = TimeUtil.dateFormatToString(new Date(serverTime), "yyyy-MM-dd");
            Date curLineDate = TimeUtil.getDate(dateS + " " + lineBaseInfo.startTimeStr + ":00", "yyyy-MM-dd HH:mm:ss");
            long lineStartTime = curLineDate.getTime();
            //
            if (serverTime >= lineStartTime - BEFORE_LINE_START_TIME && serverTime <= lineStartTime + AFTER_LINE_START_TIME) {
                inTime = true;
            }
        }
        return inTime;
    }

    /**
     * 刷新未读消息数量
     */
    private void refreshUnreadCount() {
        if (lineBaseInfo != null) {
            RongIMClient imClient = ChatManager.getInstance().getIMClient();
            if (imClient != null) {
                int unReadCount = imClient.getUnreadCount(Conversation.ConversationType.GROUP, lineBaseInfo.lineId + "");
                if (unReadCount > 0)
                    ivChat.setImageResource(R.drawable.icon_chat_room_new_msg);
                else
                    ivChat.setImageResource(R.drawable.icon_chat_room_normal);
            }
        }
    }

    private void requestLineBase() {
        // Reply is routed to the LINE_DETAIL_TOKEN branch.
        UrlHttpManager.getInstance().getLineBaseInfo(this, lineCode,areaLineStartDate, LINE_DETAIL_TOKEN);
    }

    private void requestLinePathData() {
        // Reply is routed to the REQUEST_GET_LINE_PATH branch. Failures retry every five seconds
        // in onFailure.
        UrlHttpManager.getInstance().getLinePath(this, lineCode, null, REQUEST_GET_LINE_PATH);
    }

    private void requestExtraPage() {
        // Sent only after base info has parsed. Failures are ignored.
        UrlHttpManager.getInstance().getPageDetailItem(this, 1, lineCode,areaLineStartDate, GET_PAGE_DETAIL_TOKEN);
    }

    /**
     * 拿到上下车信息后再通过新接口拿发车时间和价格
     */
    private static final int REQUEST_GET_LINE_BASE_BY_SITE_ID = 6;

    /**
     * 根据站点id拿发车时间、线路名称等信息
     *
     * @param onStationId  上车站点id
     * @param offStationId 下车站点id
     */
    private void requestLineBaseBySiteId(long onStationId, long offStationId) {
        // Reads lineBaseInfo.lineId. The only caller returns early when lineBaseInfo is null.
        UrlHttpManager.getInstance().getLineBaseInfo(this, lineBaseInfo.lineId + "", onStationId, offStationId,areaLineStartDate, REQUEST_GET_LINE_BASE_BY_SITE_ID);
    }

    /**
     * 获取线路的排期列表
     */
    private void requestLineScheduleData() {
        // Sent from setData only when day, month and quarter tickets all exist. calculateSalePrice
        // turns the reply into the savings shown in the ticket dialog.
        UrlHttpManager.getInstance().getLineScheduleList(LineDetailActivity.this,lineCode,REQUEST_GET_SCHEDULE_LIST);

    }

    /**
     * Draws the whole screen from one line-info object. It is called for both the plain and the
     * by-site-id base-info replies. It also stores the object, because later clicks and the socket
     * loop read lineBaseInfo. A null argument leaves everything unchanged.
     */
    private void setData(LineDetailBaseInfo lineInfo) {
        if (lineInfo != null) {
            lineBaseInfo = lineInfo;
            // For mainLineType 2 the drawer opens, and the day button later reads "购买" and leads
            // to TravelInformationActivity.
            if (lineBaseInfo.mainLineType == 2 && !slidingDrawer.isOpened())
                slidingDrawer.open();
            //顶部包月票情况
            List<LineDetailBaseInfo.TicketInfo> ticketInfoList = lineInfo.ticketInfoList;
            // Ticket types are "1" day, "2" month and "3" quarter. Month and quarter share one
            // badge, so the later entry in the list decides it. The combined-button badge shows if
            // any ticket has ticketDiscount "1".
            if (ticketInfoList != null && ticketInfoList.size() > 0) {
                boolean hasDayTicket = false;
                boolean hasMonthTicket = false;
                boolean hasQuarterTicket = false;
                boolean hasBuyTicketFlag = false;
                int ticketListSize = ticketInfoList.size();
                for (int i = 0; i < ticketListSize; i++) {
                    LineDetailBaseInfo.TicketInfo ticketInfo = ticketInfoList.get(i);
                    if (ticketInfo.ticketType.equals("1")) {
                        hasDayTicket = true;
                        hasShowDayTicketFlag(ticketInfo.ticketDiscount.equals("1"));
                    } else if (ticketInfo.ticketType.equals("2")) {
                        hasMonthTicket = true;
                        hasShowMonthTicketFlag(ticketInfo.ticketDiscount.equals("1"));
                    } else if (ticketInfo.ticketType.equals("3")) {
                        hasQuarterTicket = true;
                        hasShowMonthTicketFlag(ticketInfo.ticketDiscount.equals("1"));
                    }
                    if (ticketInfo.ticketDiscount.equals("1"))
                        hasBuyTicketFlag = true;
                }
                // Chooses the button layout. All three types show one combined button and fetch
                // prices. Day plus quarter shows a day button and a second button labelled "季票".
                // Day plus month shows a day button and "月票". Month without day shows only the
                // month button. Anything else shows a single day button, e.g. a quarter-only list.
                if (hasDayTicket && hasMonthTicket && hasQuarterTicket) {
                    showBuyTicket();
                    hasShowBuyTicketFlag(hasBuyTicketFlag);
                    //更新价格
                    requestLineScheduleData();
                } else if (hasDayTicket && hasQuarterTicket) { //日票季票
                    showDayAndQuarterTicket();
                } else if (hasDayTicket && hasMonthTicket) {//日票月票
                    showDayAndMonthTicket();
                } else if (hasDayTicket) {
                    showSingleDayTicket();
                } else if (hasMonthTicket) {//月票
                    showSingleMonthTicket();
                } else {
                    showSingleDayTicket();
                }
            } else {
                showSingleDayTicket();
            }

            //上下车点
            if (lineInfo.lineType == 8 && !TextUtils.isEmpty(lineInfo.endTimeStr)) {
                String timePassage = lineInfo.startTimeStr + "-" + lineInfo.endTimeStr;
                tvTime.setText(timePassage);
            } else {
                tvTime.setText(lineInfo.startTimeStr + "");
            }
            tvOnSite.setText(lineInfo.onSiteName);
            tvOffSite.setText(lineInfo.offSiteName);

            // The info object is passed to the ticket activities, so it carries the requested
            // start date along.
            if (!TextUtils.isEmpty(areaLineStartDate))
                lineInfo.setAreaLineStartDate(areaLineStartDate);
            if (lineBaseInfo.mainLineType == 2){
                tvDayTicketBtn.setText("购买");
            }
            //标签数据
            if (lineBaseInfo.labelsList != null && lineBaseInfo.labelsList.size() > 0) {
                llLabelLayout.removeAllViews();
                for (int b = 0; b < lineBaseInfo.labelsList.size(); b++) {
                    Labels label = lineBaseInfo.labelsList.get(b);
                    TextView labelView = (TextView) (View.inflate(this, R.layout.item_label, null));
                    if ("1".equals(label.labelType)) {
                        labelView.setBackgroundResource(R.drawable.shape_recommend_tab1_bg);
                        labelView.setTextColor(getResources().getColor(R.color.color_warn_text));
                    } else {
                        labelView.setBackgroundResource(R.drawable.shape_recommend_tab2_bg);
                        labelView.setTextColor(getResources().getColor(R.color.color_assist));
                    }
                    labelView.setText(label.labelContent);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, Utils.dipToPx(this, 5), 0);
                    labelView.setLayoutParams(params);
                    llLabelLayout.addView(labelView);
                }
            } else
                llLabelLayout.removeAllViews();
            //
            String formatPrice = StringUtil.getFormatPriceString(lineInfo.price);
            if (lineInfo.price == 0.0 || TextUtils.isEmpty(formatPrice)) {
                tvMoney.setVisibility(View.GONE);
                tvMoneyUnit.setVisibility(View.GONE);
            } else {
                tvMoney.setText(formatPrice);
                tvMoney.setVisibility(View.VISIBLE);
                tvMoneyUnit.setVisibility(View.VISIBLE);
            }

            // Pre-sale shows the HTML tip, the group-buy mark and the group-buy title, and hides
            // the extra page. A discount is shown only when it is nonzero and below the formatted
            // price parsed back to a number. In that case the discount goes in the main text and
            // the regular price, prefixed with ￥ and struck through, goes to its left.
            if (lineInfo.preSaleFlag == 1) {
                llPreSell.setVisibility(View.VISIBLE);
                String tip = lineInfo.preSaleTip;
                tvJoinCount.setText(Html.fromHtml(tip, null, new DdbFontHandler()));
                tvPintuan.setVisibility(View.VISIBLE);
                if (lineInfo.discountPrice != 0 && lineInfo.discountPrice < DoubleAgent.parseDouble(formatPrice)) {
                    String formatDiscountPrice = StringUtil.getFormatPriceString(lineInfo.discountPrice);
                    tvMoney.setText(formatDiscountPrice);
                    tvMoneyLeft.getPaint().setFlags(tvMoneyLeft.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //设置中划线
                    tvMoneyLeft.setText("￥" + formatPrice);
                    tvMoneyLeft.setVisibility(View.VISIBLE);
                    tvMoneyDivider.setVisibility(View.VISIBLE);
                } else {
                    tvMoney.setText(formatPrice);
                    tvMoneyLeft.setVisibility(View.GONE);
                    tvMoneyDivider.setVisibility(View.GONE);
                }
                flExtra.setVisibility(View.GONE);
                setTitleView("拼团详情", topRightView);
            } else {
                llPreSell.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(lineInfo.lineCard)) {
                    tvCarNumber.setText(lineInfo.lineCard);
                    tvCarNumber.setVisibility(View.VISIBLE);
                } else
                    tvCarNumber.setVisibility(View.GONE);

                tvPintuan.setVisibility(View.GONE);
                if (lineInfo.discountPrice != 0 && lineInfo.discountPrice < DoubleAgent.parseDouble(formatPrice)) {
                    String formatDiscountPrice = StringUtil.getFormatPriceString(lineInfo.discountPrice);
                    tvMoney.setText(formatDiscountPrice);
                    tvMoneyLeft.getPaint().setFlags(tvMoneyLeft.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //设置中划线
                    tvMoneyLeft.setText("￥" + formatPrice);
                    tvMoneyLeft.setVisibility(View.VISIBLE);
                    tvMoneyDivider.setVisibility(View.VISIBLE);
                    tvMoneyRight.setText("起");
                } else {
                    tvMoney.setText(formatPrice);
                    tvMoneyLeft.setVisibility(View.GONE);
                    tvMoneyDivider.setVisibility(View.GONE);
                    tvMoneyRight.setText("");
                }
            }
            //
            refreshUnreadCount();
        }
    }

    /**
     * A lone day button uses the solid background. When paired, it switches to the cancel-style
     * background.
     */
    private void showSingleDayTicket() {
        flDayTicketLayout.setBackgroundResource(R.drawable.selector_solid_btn);
        flDayTicketLayout.setVisibility(View.VISIBLE);
        flMonthTicketLayout.setVisibility(View.GONE);
        flBuyTicketLayout.setVisibility(View.GONE);
    }

    /**
     * The month button's text is not set here, so it keeps whatever label it last had.
     */
    private void showSingleMonthTicket() {
        flDayTicketLayout.setVisibility(View.GONE);
        flMonthTicketLayout.setVisibility(View.VISIBLE);
        flBuyTicketLayout.setVisibility(View.GONE);
    }

    /**
     * The "月票" label is read back in onClick to tell a month purchase from a season purchase.
     */
    private void showDayAndMonthTicket() {
        flDayTicketLayout.setBackgroundResource(R.drawable.selector_cancel_btn);
        flDayTicketLayout.setVisibility(View.VISIBLE);
        tvMonthTicketBtn.setText("月票");
        flMonthTicketLayout.setVisibility(View.VISIBLE);
        flBuyTicketLayout.setVisibility(View.GONE);
    }

    /**
     * The combined button opens ChooseBuyTicketTypeDialog.
     */
    private void showBuyTicket() {
        flDayTicketLayout.setVisibility(View.GONE);
        flMonthTicketLayout.setVisibility(View.GONE);
        flBuyTicketLayout.setVisibility(View.VISIBLE);
    }

    private void hasShowDayTicketFlag(boolean hasFlag) {
        ivDayTicketFlag.setVisibility(hasFlag ? View.VISIBLE : View.GONE);
    }

    private void hasShowMonthTicketFlag(boolean hasFlag) {
        ivMonthTicketFlag.setVisibility(hasFlag ? View.VISIBLE : View.GONE);
    }

    private void hasShowBuyTicketFlag(boolean hasFlag) {
        ivBuyTicketFlag.setVisibility(hasFlag ? View.VISIBLE : View.GONE);
    }

    /**
     * Same layout as day-and-month, except for the label. onClick treats "季票" as a season
     * purchase.
     */
    private void showDayAndQuarterTicket() {
        flDayTicketLayout.setBackgroundResource(R.drawable.selector_cancel_btn);
        flDayTicketLayout.setVisibility(View.VISIBLE);
        tvMonthTicketBtn.setText("季票");
        flMonthTicketLayout.setVisibility(View.VISIBLE);
        flBuyTicketLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (GApp.instance().getUserInfo() != null)
            refreshUnreadCount();
        if (socketClient.isRunable()) {
            handler.removeMessages(HANDLER_TO_GET_BUS_LOCATION);
            handler.sendEmptyMessage(HANDLER_TO_GET_BUS_LOCATION);
        } else {
            socketClient.close();
            handler.removeMessages(HANDLER_TO_OPEN_SOCKET);
            handler.sendEmptyMessage(HANDLER_TO_OPEN_SOCKET);
        }
    }

    /**
     * Created during activity construction, so it runs on the main thread's looper. OPEN retries
     * every second until base info exists. Inside the window it opens the socket and starts
     * polling. Outside the window it closes the socket, clears the markers and tries again a
     * second later.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_TO_OPEN_SOCKET:
                    if (lineBaseInfo == null) {
                        handler.sendEmptyMessageDelayed(HANDLER_TO_OPEN_SOCKET, 1000);
                        return;
                    }
                    if (isTimeToGetBusLoaction()) {
                        socketClient.open();
                        handler.removeMessages(HANDLER_TO_GET_BUS_LOCATION);
                        handler.sendEmptyMessage(HANDLER_TO_GET_BUS_LOCATION);
                    } else {
                        socketClient.close();
                        handler.sendEmptyMessageDelayed(HANDLER_TO_OPEN_SOCKET, 1000);
                        handler.removeMessages(HANDLER_TO_GET_BUS_LOCATION);
                        onAndOffSiteFragment.updateBusMarkers(null);
                    }
                    break;
                case HANDLER_TO_GET_BUS_LOCATION:
                    // Reports the line id with the last known position. Replies arrive in
                    // onSocketResponse.
                    if (socketClient.isRunable() && lineBaseInfo != null)
                        socketClient.send(socketClient.getReportGpsMsg(lineBaseInfo.lineId, MyLocationManager.getInstance().getLastKnowLatLng().latitude, MyLocationManager.getInstance().getLastKnowLatLng().longitude));
                    // The next poll is queued first. When the window has closed, it is removed
                    // right away and control passes back to OPEN.
                    handler.sendEmptyMessageDelayed(HANDLER_TO_GET_BUS_LOCATION, 5 * 1000);
                    if (!isTimeToGetBusLoaction()) {
                        onAndOffSiteFragment.updateBusMarkers(null);
                        handler.sendEmptyMessage(HANDLER_TO_OPEN_SOCKET);
                        handler.removeMessages(HANDLER_TO_GET_BUS_LOCATION);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        handler.removeMessages(HANDLER_TO_OPEN_SOCKET);
        handler.removeMessages(HANDLER_TO_GET_BUS_LOCATION);
        super.onPause();
    }

    @Override
    public void onRetryClick() {
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivKnow:
                GroupBusDialog groupBusDialog = new GroupBusDialog(LineDetailActivity.this);
                groupBusDialog.show();
                StatisticsUtils.handlerStatistics("cupon_how");
                break;
            case R.id.ivChat:
                if (GApp.instance().getUserInfo() == null) {
                    IntentUtils.startActivity(LineDetailActivity.this, LoginActivity.class);
                    return;
                }
                openChatRoom(lineBaseInfo.lineId, lineBaseInfo.lineCode);
                break;

            case R.id.flDayTicketLayout:
            case R.id.rlDayTicket:
                if (GApp.instance().getUserInfo() == null) {
                    IntentUtils.startActivity(LineDetailActivity.this, LoginActivity.class);
                    return;
                }
                // For mainLineType 2, the travel information screen opens only while valid seats
                // are above zero; otherwise a sold-out toast appears. Type 1 opens the day ticket
                // screen with the pre-sale flag. Other types do nothing.
                if (lineBaseInfo.mainLineType == 2) {
                    if (lineBaseInfo.seatNumber.validSeat > 0)
                        TravelInformationActivity.startThisActivity(LineDetailActivity.this, lineBaseInfo, areaLineStartDate);
                    else
                        ToastUtil.showShort("该班次已售罄");
                }
                //日票
                else if (lineBaseInfo.mainLineType == 1)
                    DayTicketActivity.startThisActivity(LineDetailActivity.this, lineCode, lineBaseInfo, lineBaseInfo.preSaleFlag == 1, areaLineStartDate);
                break;
            case R.id.flMonthTicketLayout:
            case R.id.rlMonthTicket:
                if (GApp.instance().getUserInfo() == null) {
                    IntentUtils.startActivity(LineDetailActivity.this, LoginActivity.class);
                    return;
                }
                // 月票季票
                 boolean isSeasonTicket = "季票".equals(tvMonthTicketBtn.getText());
                MonthTicketActivity.startThisActivity(LineDetailActivity.this, lineCode, lineBaseInfo, lineBaseInfo.preSaleFlag == 1, isSeasonTicket);
                break;
            case R.id.flBuyTicketLayout:
                showChooseTicketDialog();
                break;
            case R.id.rlSeasonTicket:
                // 季票
                MonthTicketActivity.startThisActivity(LineDetailActivity.this, lineCode, lineBaseInfo, lineBaseInfo.preSaleFlag == 1, true);
                break;
            // The share reply is handled in the GET_SHARE_TOKEN branch, which closes this progress
            // dialog. The share statistic is recorded on every tap by a logged-in user.
            case R.id.flShare:
                if (GApp.instance().getUserInfo() != null) {
                    showProgressDialog("请耐心等待..");
                    UrlHttpManager.getInstance().getShareData(LineDetailActivity.this, 1, lineCode,areaLineStartDate, GET_SHARE_TOKEN);
                    if (lineBaseInfo != null) {
                    }
                    handleStatisticsShare();
                } else
                    startActivity(new Intent(LineDetailActivity.this, LoginActivity.class));
                break;
        }
    }

    /**
     * Line id 0 only shows a toast. Otherwise the conversation data is fetched first and the chat
     * room opened on success. The progress dialog is dismissed on both the success and failure
     * paths.
     */
    private void openChatRoom(final long lineId, String lineCode) {
        if (lineId == 0)
            ToastUtil.showShort("线路信息异常，ID为0");
        else {
            showProgressDialog("获取会话中，请稍候...");
            ConversationHelper.getConversationDataOnLine(lineId, lineCode, new ConversationHelper.OnConversationListener() {
                @Override
                public void onSuccess(ChatRoomInfoParser parser) {
                    try {
                        ChatRoomActivity.startThisActivity(LineDetailActivity.this, lineId);
                        dismissDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int responseCode, String errorDesc) {
                    dismissDialog();
                    ToastUtil.showShort(errorDesc + "，错误码[" + responseCode + "]");
                }
            });
        }
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case LINE_DETAIL_TOKEN:
                // On success, the screen is drawn and the extra page requested, and the site ids
                // are synced to both the list and the map. Navigation is pointed at the boarding
                // site. The raw data is cached even when no line info parsed.
                if (resultData.isSuccess()) {
                    showContentLayout();
                    LineBaseParser lineBaseParser = (LineBaseParser) resultData.inflater();
                    if (lineBaseParser.lineInfo != null) {
                        setData(lineBaseParser.lineInfo);
                        requestExtraPage();
                        siteListAdapter.setOnOffSiteId(lineBaseInfo.onSiteId, lineBaseInfo.offSiteId);
                        siteListAdapter.notifyDataSetChanged();
                        onAndOffSiteFragment.setOnOffSiteId(lineBaseInfo.onSiteId, lineBaseInfo.offSiteId);
                        onAndOffSiteFragment.setNaviEnable(true, lineBaseInfo.onSiteLat, lineBaseInfo.onSiteLng);
                    }
                    CacheFromSDUtil.saveCache("pref.line.on.and.off.site.id.json" + lineCode, resultData.getDataStr());
                } else if (resultData.code == 7001 || resultData.code == 7002) {
                    ToastUtil.showShort(resultData.getMsg() + "[" + resultData.code + "]");
                    finish();
                } else if (resultData.code == 1501 || resultData.code == 1502) {
                    ToastUtil.showShort(resultData.getMsg() + "[" + resultData.code + "]");
                    finish();
                } else if (resultData.code == 8001 || resultData.code == 8002) {
                    startActivityForResult(new Intent(this, LoginActivity.class), RESULT_LOGIN);
                    ToastUtil.showShort(resultData.getMsg() + "[" + resultData.code + "]");
                } else {
                    setErrorLayoutTextView(resultData.getMsg() + "[" + resultData.code + "]");
                    showErrorLayout();
                }
                break;
            case GET_PAGE_DETAIL_TOKEN:
                // An empty or null item list hides the area. Otherwise an ExtraPage is built from
                // the items and replaces the old views.
                PageDetailParser pageDetailParser = (PageDetailParser) resultData.inflater();
                if (resultData.isSuccess()) {
                    if (pageDetailParser != null) {
                        if (pageDetailParser.pageDetailInfoList == null || pageDetailParser.pageDetailInfoList.size() == 0) {
                            flExtra.setVisibility(View.GONE);
                        } else {
                            flExtra.setVisibility(View.VISIBLE);
                            extraPage = new ExtraPage(this, pageDetailParser.pageDetailInfoList);
                            flExtra.removeAllViews();
                            flExtra.addView(extraPage.initView());
                            extraPage.initData();
                            //guide for emergency refund rule
                            boolean hasEmergency = false;
                            for (int i = 0; i < pageDetailParser.pageDetailInfoList.size(); i++) {
                                if (pageDetailParser.pageDetailInfoList.get(i).name.equals("emergency_refund_rules")) {
                                    hasEmergency = true;
                                    break;
                                }
                            }
                            // The emergency-refund guide shows once, and only after the first-run
                            // guide is done. The flag is saved before the layout listener runs, so
                            // the guide is not offered again even if layout never fires.
                            if (hasEmergency) {
                                //不是新手引导
                                if (!PrefManager.getPrefBoolean("pref_key_first_guide_line_detail", true)) {
                                     if (!PrefManager.getPrefBoolean("pref_key_guide_emergency",false)){
                                         //设置不再展示引导
                                         PrefManager.setPrefBoolean("pref_key_guide_emergency",true);
                                         //显示引导
                                         final int[] location = new int[2];
                                         ViewTreeObserver observer = rlLineDetail.getViewTreeObserver();
                                         // Layout is awaited so rlLineDetail has a measured
                                         // height. The listener removes itself first so it runs
                                         // only once. The removal method was renamed at API 16.
                                         observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                             @Override
                                             public void onGlobalLayout() {
                                                 if (Build.VERSION.SDK_INT >= 16) {
                                                     rlLineDetail.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                 } else {
                                                     rlLineDetail.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                                 }
                                                 int topLayoutHeight = (int) GApp.instance().getResources().getDimension(R.dimen.titleHeight);
                                                 int lineDetailLayoutHeight = rlLineDetail.getMeasuredHeight();
                                                 int lineDetailLayoutMarginTop = Utils.dipToPx(LineDetailActivity.this, 15f);
                                                 int statusBarHeight = 0;
                                                 if (Build.VERSION.SDK_INT >= 19)
                                                     statusBarHeight = ScreenUtil.getStatusBarHeight(LineDetailActivity.this);
                                                 location[0] = Utils.dipToPx(LineDetailActivity.this, 13f);
                                                 // The y position is the detail height plus the title
                                                 // height, a 15dp margin and the status bar height
                                                 // (counted only on API 19+). Example: 300 + 144 + 45
                                                 // + 72 = 561 px. The x position is 13dp.
                                                 location[1] = lineDetailLayoutHeight + topLayoutHeight + lineDetailLayoutMarginTop + statusBarHeight;
                                                 DynamicGuideView dynamicGuideView = new DynamicGuideView(LineDetailActivity.this, 2);
                                                 dynamicGuideView.setLocation(location);
                                                 dynamicGuideView.setImage(R.drawable.icon_guide_emergency);
                                                 dynamicGuideView.addToParent(LineDetailActivity.this, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                                 dynamicGuideView.checkShow();
                                                 dynamicGuideView.setOnClickListener(new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View v) {
                                                         // Tapping the guide hides it.
                                                         v.setVisibility(View.GONE);
                                                     }
                                                 });
                                             }
                                         });
                                     }
                                }
                            }
                        }
                    }
                }
                break;
            case GET_SHARE_TOKEN: //分享
                // The progress dialog from the share tap is closed first. A ShareDialog is built
                // from the title and channel list; with no parsed data only a toast appears.
                dismissDialog();
                ShareDataParser parser = (ShareDataParser) resultData.inflater();
                if (parser != null) {
                    new ShareDialog(this, parser.shareTitle, parser.shareChannelList, new ShareDialog.OnShareCallback() {
                        @Override
                        public void onShare(int platFormType, int result, String msg) {
                        }
                    });
                } else {
                    ToastUtil.showShort("获取不到分享数据,暂时无法分享");
                }
                break;
            // The response is parsed before the success check. On success the map gets the route,
            // the site ids are resynced when known, and the list and cache are refreshed. A
            // non-success reply changes nothing and is not retried.
            case REQUEST_GET_LINE_PATH:
                OnAndOffSiteListParser onP = (OnAndOffSiteListParser) resultData.inflater();
                if (resultData.isSuccess()) {
                    onAndOffSiteFragment.setPathData(onP.onAndOffList, onP.pathList, onP.isShowVirtualMap, false);
                    if (lineBaseInfo != null)
                        onAndOffSiteFragment.setOnOffSiteId(lineBaseInfo.onSiteId, lineBaseInfo.offSiteId);
                    siteListAdapter.refreshList(onP.onAndOffList);//返回列表数据
                    onAndOffSiteFragment.showFullRouteView();
                    CacheFromSDUtil.saveCache("pref.line.path.json" + lineCode, resultData.getDataStr());
                }
                break;
            // Closes the "changing sites" dialog and redraws from the new pair. With a tapped site
            // pending, the map focuses the on button for type 0 or the off button for type 1 and
            // shows that site. Otherwise it shows the boarding site. The pending site is then
            // cleared.
            case REQUEST_GET_LINE_BASE_BY_SITE_ID:
                dismissDialog();
                LineBaseParser lineBaseParser = (LineBaseParser) resultData.inflater();
                if (lineBaseParser.lineInfo != null) {
                    setData(lineBaseParser.lineInfo);
                    siteListAdapter.setOnOffSiteId(lineBaseInfo.onSiteId, lineBaseInfo.offSiteId);
                    siteListAdapter.notifyDataSetChanged();
                    onAndOffSiteFragment.setOnOffSiteId(lineBaseInfo.onSiteId, lineBaseInfo.offSiteId);
                    onAndOffSiteFragment.changeOnAndOffSiteInfo();
                    onAndOffSiteFragment.setNaviEnable(true, lineBaseInfo.onSiteLat, lineBaseInfo.onSiteLng);
                    //切换上下车站具的弹框
                    if (lastSiteInfo == null)
                        onAndOffSiteFragment.showSite(lineBaseInfo.onSiteId);
                    else {
                        if (lastSiteInfo.type == 0)
                            onAndOffSiteFragment.focusGotoOnSiteBtn();
                        else if (lastSiteInfo.type == 1)
                            onAndOffSiteFragment.focusGotoOffSiteBtn();
                        onAndOffSiteFragment.showSite(lastSiteInfo.id);
                        lastSiteInfo = null;
                    }
                }
                break;
            // Fills the month and season savings read by showChooseTicketDialog.
            case REQUEST_GET_SCHEDULE_LIST:
                if (resultData.isSuccess()) {
                    LineScheduleListParser scheduleParser = (LineScheduleListParser) resultData.inflater();
                    if (scheduleParser != null)
                        calculateSalePrice(scheduleParser);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
        onStopPullDownRefresh();//关闭下拉刷新
        if (token == GET_SHARE_TOKEN) {//是操作行为，而不是页面数据行为
            dismissDialog();
            ToastUtil.showShort("网络错误");
        } else if (token == REQUEST_GET_LINE_PATH) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (!isDestroyed()) {
                        requestLinePathData();//包含上下车站点信息
                    }
                }
            }, 5000);
        } else if (token == REQUEST_GET_LINE_BASE_BY_SITE_ID) {
            // lastSiteInfo keeps the tapped site until a later successful switch.
            dismissDialog();
            ToastUtil.showShort("切换失败，请重试");
        } else if (token == GET_PAGE_DETAIL_TOKEN) {
            //do nothing
        } else {
            setErrorLayoutTextView("网络加载失败[" + responseCode + "]");
            showErrorLayout();
        }
    }

    //region eventbus broadcast
    //刷新支付状态
    public void onEvent(RefreshPayStateChangeEvent baseEvent) {
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case FINISH_UI_CODE:
                finish();
                break;
            default:
                break;
        }
    }
    //endregion

    /**
     * 站点列表点击，切换上下车站点
     */
    private AdapterView.OnItemClickListener siteListOnItemEvent = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            OnAndOffSiteInfo siteInfo = siteListAdapter.getItem(position);
            if (siteInfo == null || lineBaseInfo == null || siteInfo.id == lineBaseInfo.onSiteId || siteInfo.id == lineBaseInfo.offSiteId)
                return;
            showProgressDialog("正在为您更换站点...");
            if (siteInfo.type == 0) {
                requestLineBaseBySiteId(siteInfo.id, lineBaseInfo.offSiteId);
            } else {
                requestLineBaseBySiteId(lineBaseInfo.onSiteId, siteInfo.id);
            }
            lastSiteInfo = siteInfo;
            handlerStatisticsByType("detail_change");
        }
    };

    /**
     * Saves the share event directly through BusinessEventInfo's constructor instead of
     * createBusinessEventInfo.
     */
    private void handleStatisticsShare() {
        BusinessEventInfo eventInfo = new BusinessEventInfo("detail_share", 0);
        BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
    }

    /**
     * Builds the intent with the three extras that onCreate reads.
     */
    public static void startThisActivity(Context context, String lineCode, String startDate, boolean isOpenMenu) {
        Intent intent = new Intent(context, LineDetailActivity.class);
        intent.putExtra(LINE_CODE, lineCode);
        intent.putExtra(LINE_START_DATE, startDate);
        intent.putExtra(LINE_IS_OPEN_MENU, isOpenMenu);
        context.startActivity(intent);
    }

    /**
     * Stops both loops, closes the socket and removes both listeners before the base class tears
     * down.
     */
    protected void onDestroy() {
        handler.removeMessages(HANDLER_TO_GET_BUS_LOCATION);
        handler.removeMessages(HANDLER_TO_OPEN_SOCKET);
        socketClient.close();
        EventBus.getDefault().unregister(this);
        MsgListenerManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void receiveMsg(io.rong.imlib.model.Message msg, RongIMClient.ErrorCode errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshUnreadCount();
            }
        });
    }

    /**
     * Records the event only when the previous activity was MainActivity.
     */
    private void handlerStatisticsByType(String eventName) {
        if ("MainActivity".equals(ActivityRecord.getInstance().getPreActivity())) {
            StatisticsUtils.handlerStatistics(eventName);
        }
    }

    //new user guide
    private NewcomerGuideView newcomerGuideView;
    /**
     * Four guide images passed to NewcomerGuideView.create.
     */
    private int[] guideImages = {R.drawable.icon_guide_line_detail_1, R.drawable.icon_guide_line_detail_2, R.drawable.icon_guide_line_detail_3, R.drawable.icon_guide_line_detail_4};

    /**
     * Covers the screen with a full-size guide overlay. Its click listener clears the first-run
     * flag, turns swipe-back back on and hides the overlay.
     */
    public void addNewcomerGuideView() {
        newcomerGuideView = new NewcomerGuideView(this);
        newcomerGuideView.create(guideImages, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefManager.setPrefBoolean("pref_key_first_guide_line_detail", false);
                setSwipeBackEnable(true);
                newcomerGuideView.setVisibility(View.GONE);
            }
        });
        newcomerGuideView.addToParent(this, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

//region *******************微定制购票*********************
    //选择票种购票
    private static final int REQUEST_GET_SCHEDULE_LIST = 7;//获取可购买的票种列表
    /**
     * Both stay 0 until a schedule reply is processed. They are pushed into the dialog each time
     * it is shown.
     */
    private double monthTicketSalePrice;//月票优惠多少钱
    private double seasonTicketSalePrice;//季票优惠多少钱
    private ChooseBuyTicketTypeDialog chooseBuyTicketTypeDialog;
    /**
     * The dialog is created once and reused. The listener and savings are set again after every
     * show, so the latest prices appear.
     */
    private void showChooseTicketDialog() {
        if (chooseBuyTicketTypeDialog == null)
            chooseBuyTicketTypeDialog = new ChooseBuyTicketTypeDialog(this);
        chooseBuyTicketTypeDialog.show();
        chooseBuyTicketTypeDialog.setOnClickListener(this);
        chooseBuyTicketTypeDialog.setSalePrice(monthTicketSalePrice,seasonTicketSalePrice);
    }
    /**
     * 计算月票、季票优惠价格
     */
    private void calculateSalePrice(LineScheduleListParser scheduleParser) {
        try {
            List<LineMonthScheduleInfo> list = scheduleParser.monthScheduleList;
            if (list != null && !list.isEmpty()){
                LineMonthScheduleInfo monthScheduleInfo = list.get(0);
                if (monthScheduleInfo != null)
                    monthTicketSalePrice = (Math.round(monthScheduleInfo.originalPrice * 100) - Math.round(monthScheduleInfo.monthPrice * 100)) / 100d;
            }
            LineSeasonScheduleInfo seasonScheduleInfo = scheduleParser.seasonScheduleInfo;
            if (seasonScheduleInfo != null)
            {
                int priceFee = Integer.valueOf(seasonScheduleInfo.priceFee);
                int originPriceFee = Integer.valueOf(seasonScheduleInfo.originPriceFee);
                seasonTicketSalePrice = (originPriceFee-priceFee) / 100d;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
    //endregion
}
