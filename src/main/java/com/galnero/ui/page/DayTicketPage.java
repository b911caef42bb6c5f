/*
 * Shows the tickets a logged-in user holds for one day as a pull-to-refresh list, switching among
 * loading, content, empty, error and login panels. initData first paints JSON cached in user
 * preferences under a per-date key, then asks the server for the day's tickets. A good reply
 * overwrites that cache and rebuilds the list through processData, the path the cache also takes.
 * Whether a cached string exists decides if a failed request shows the error panel. A handler
 * redraws the list every thirty seconds, and a tap opens the bus-line tab or the trip detail
 * screen, chosen by departure day.
 */
package com.galnero.ui.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnero.GApp;
import com.galnero.R;
import com.galnero.common.data.PrefManager;
import com.galnero.common.utils.LogUtil;
import com.galnero.common.utils.TimeUtil;
import com.galnero.data.pref.UserPrefManager;
import com.galnero.entity.ValidLineInfo;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.DayTicketsParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.activity.LoginActivity;
import com.galnero.ui.activity.MainActivity;
import com.galnero.ui.activity.MyTripDetailActivity;
import com.galnero.ui.adapter.MainWeekCalendarAdapter;
import com.galnero.ui.base.BasePage;
import com.galnero.ui.view.PullDownRefreshLayout;
import com.galnero.utils.ToastUtil;
import com.galnero.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Description  查看当前天可坐的班次
 */
public class DayTicketPage extends BasePage implements View.OnClickListener, UrlHttpListener<String>, PullDownRefreshLayout.OnPullDownListener, AdapterView.OnItemClickListener {

    private View rootView;
    private PullDownRefreshLayout pullDownRefreshLayout;
    private ListView mListView;
    private View errorLayout;
    private View loadingLayout;
    private UrlHttpManager httpManager;
    /**
     * Sent with the day-ticket request and matched in onSuccess to pick out its reply; onFailure
     * does not check it.
     */
    private final int DAY_TICKET_TOKEN = 4;
    private MainWeekCalendarAdapter mAdapter;
    private View mainNoDataLayout;
    /**
     * The list bound to mAdapter: replaced on a first-page load and appended to on later pages.
     */
    private List<ValidLineInfo> dayList;
    /**
     * Page size and page number sent with each request; processData replaces the list rather than
     * appending whenever pageIndex is 1, and pullDownRefresh resets it to 1.
     */
    private int pageSize = 20;
    private int pageIndex = 1;
    /**
     * Expected in yyyy-MM-dd form, because setTitleDateStr parses it with sdf; it also forms the
     * cache key.
     */
    private String date;

    private View llCurrentDayLayout;
    private TextView tvCurrentDate;
    private TextView tvCurrentWeek;
    /**
     * Set in initData; when non-empty, a failed or unsuccessful request leaves the cached list on
     * screen instead of showing the error panel.
     */
    private String cacheJson;
    private View noLoginLayout;
    private TextView tvLogin;

    /**
     * Redraw interval in milliseconds: 30 * 1000 = 30000, thirty seconds.
     */
    private long refreshTime = 30 * 1000;

    /**
     * Redraws the list on each message and schedules the next, so one delayed message starts a
     * repeating thirty-second loop that refreshes the rows without fetching new data.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mAdapter != null && dayList != null) {
                mAdapter.notifyDataSetChanged();
            }
            // Posting the next message from inside handleMessage keeps the loop running until its
            // messages are removed.
            mHandler.sendEmptyMessageDelayed(0, refreshTime);
        }
    };
    private AnimationDrawable loadingAnim;
    private TextView errorTextView;
    /**
     * Used only to parse the title date; SimpleDateFormat is not thread-safe, so keep its use on
     * the UI thread.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    public String getCurrentDate() {
        return date;
    }

    /**
     * Stores the date only; initData depends on the views found in initView, so initView must run
     * first.
     */
    public DayTicketPage(Context mContext, String date) {
        super(mContext);
        this.date = date;
    }

    @Override
    public View initView() {
        rootView = View.inflate(mContext, R.layout.page_day_ticket, null);
        findView();
        return rootView;
    }

    private void findView() {

        llCurrentDayLayout = rootView.findViewById(R.id.llCurrentDayLayout);
        tvCurrentDate = (TextView) rootView.findViewById(R.id.tvCurrentDate);
        tvCurrentWeek = (TextView) rootView.findViewById(R.id.tvCurrentWeek);

        httpManager = UrlHttpManager.getInstance();
        pullDownRefreshLayout = (PullDownRefreshLayout) rootView.findViewById(R.id.pullDownRefreshLayout);
        mListView = (ListView) rootView.findViewById(R.id.mListView);

        errorLayout = rootView.findViewById(R.id.errorLayout);
        // A color of 0 is fully transparent, so these panels show the page's own background.
        errorLayout.setBackgroundColor(0);
        loadingLayout = rootView.findViewById(R.id.loadingLayout);
        loadingLayout.setBackgroundColor(0);

        mainNoDataLayout = rootView.findViewById(R.id.mainNoDataLayout);

        noLoginLayout = rootView.findViewById(R.id.noLoginLayout);
        tvLogin = (TextView) noLoginLayout.findViewById(R.id.tvLogin);

        ImageView loadingImageView = (ImageView) rootView.findViewById(R.id.loadingImageView);
        // The cast throws unless the image's drawable is an AnimationDrawable; the show* methods
        // start and stop it.
        loadingAnim = (AnimationDrawable) loadingImageView.getDrawable();


        errorTextView = (TextView) errorLayout.findViewById(R.id.errorTextView);

        // Tells the refresh layout which child it drags; showNoDataLayout points it at the empty
        // panel and showContentLayout points it back.
        pullDownRefreshLayout.setContentLayout(mListView);
        pullDownRefreshLayout.setOnPullDownListener(this);

        mListView.setOnItemClickListener(this);

        errorLayout.findViewById(R.id.retryBtn).setOnClickListener(this);
        mainNoDataLayout.findViewById(R.id.tvSearch).setOnClickListener(this);
        tvLogin.setOnClickListener(this);
    }

    @Override
    public void initData() {
        setTitleDateStr();
        // Without user info nothing is requested and the redraw loop is not started.
        if (GApp.instance().getUserInfo() == null) {
            showNoLoginLayout();
        } else {
            showLoadingLayout();
            // The cached list is painted before the network reply arrives; if it has content,
            // processData replaces the loading panel shown just above.
            cacheJson = UserPrefManager.getPrefString(getDayLinesCacheKey(date), "");

            if (!TextUtils.isEmpty(cacheJson)) {
                processCacheData(cacheJson);
            }

            // With no date there is nothing to request, so the empty panel replaces the loading
            // panel.
            if (date != null && !TextUtils.isEmpty(date)) {
                requestSelectDayRoute(date);
            } else {
                showNoDataLayout();
            }
            if (mAdapter != null &&  dayList != null) {
                mAdapter.notifyDataSetChanged();
            }
            // Removing pending messages before posting means a repeated initData restarts the
            // thirty-second timer instead of adding a second loop.
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, refreshTime);
        }
    }

    /**
     * Reformats a yyyy-MM-dd date as yyyy年MM月dd日 and adds its weekday from TimeUtil.getWeek; an
     * unparseable date hides the title row, and an empty one leaves the row as it was.
     */
    private void setTitleDateStr() {
        try {
            if(!TextUtils.isEmpty(date)) {
                Date pDate = sdf.parse(date);
                tvCurrentDate.setText(TimeUtil.dateFormatToString(pDate, "yyyy年MM月dd日"));
                tvCurrentWeek.setText(TimeUtil.getWeek(TimeUtil.dateFormatToString(pDate, "yyyy-MM-dd")));
                llCurrentDayLayout.setVisibility(View.VISIBLE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            llCurrentDayLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Updates only the stored day and its title; tickets for the new date load only when initData
     * runs again.
     */
    public void setDate(String date) {
        this.date = date;
        setTitleDateStr();
    }

    /**
     * Uses the same parser as the network reply, so cached and fresh data share processData.
     */
    private void processCacheData(String cacheJson) {
        DayTicketsParser dayParser = new DayTicketsParser();
        dayParser.parser(cacheJson);
        processData(dayParser);
    }

    /**
     * Passes date as both ends of the range to ask for a single day; the reply comes back to this
     * page's onSuccess or onFailure.
     */
    private void requestSelectDayRoute(String date) {
        httpManager.getDayTickets(this, date, date, pageSize, pageIndex, DAY_TICKET_TOKEN);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retryBtn:
                showLoadingLayout();
                requestSelectDayRoute(date);
                break;
            case R.id.tvSearch:
                Intent mainIntent = new Intent(mContext, MainActivity.class);
                // The tab extra names the tab MainActivity should open.
                mainIntent.putExtra("tab", "tabBuyTicket");
                mContext.startActivity(mainIntent);
                break;
            case R.id.tvLogin:
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
                break;
        }
        LogUtil.show("onClick");
    }

    /**
     * A successful reply's raw data string is saved under this date's key before processing, so
     * the next initData paints it at once; an unsuccessful reply shows the error panel only when
     * no cached list is on screen.
     */
    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case DAY_TICKET_TOKEN:
                if (resultData.isSuccess()) {
                    DayTicketsParser dayParser = (DayTicketsParser) resultData.inflater();
                    UserPrefManager.setPrefString(getDayLinesCacheKey(date), resultData.getDataStr());
                    processData(dayParser);
                } else if (TextUtils.isEmpty(cacheJson)) {
                    showErrorLayout();
                }
                break;
        }
        // Ends the pull gesture for every reply, including ones whose token did not match.
        pullDownRefreshLayout.onStopPullDownRefresh();
    }

    /**
     * Appends the date to a fixed prefix, giving each day its own cached list in user preferences.
     */
    public static String getDayLinesCacheKey(String date) {
        return "pref.key.current.day.line.list.prefix" + date;
    }

    /**
     * A totalCount of 0 shows the empty panel and leaves any old list in place. Otherwise, on page
     * 1 or before any adapter exists, the parsed list replaces dayList and a new adapter is bound;
     * on a later page the items are appended, so with pageSize 20 a second page grows the list
     * from 20 to as many as 40 rows.
     */
    private void processData(DayTicketsParser dayParser) {
        if(dayParser.dayTicketsInfo.totalCount == 0){
            showNoDataLayout();
        }else{
            showContentLayout();
            if (pageIndex != 1 && mAdapter != null) {
                dayList.addAll(dayParser.dayTicketsInfo.ticketList);
                mAdapter.refreshList(dayList);
            } else {
                dayList = dayParser.dayTicketsInfo.ticketList;
                mAdapter = new MainWeekCalendarAdapter(mContext, dayList);
                mListView.setAdapter(mAdapter);
            }
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {

        // The toast only hints that the device is offline; which panel appears depends on the
        // cache alone.
        if (!Utils.isNetworkConnected(mContext)) {
            ToastUtil.showShort(com.galnero.R.string.network_error_msg);
        }

        if(TextUtils.isEmpty(cacheJson)) {
            // Shows the response code in brackets, e.g. a 500 reply reads 网络加载失败[500].
            setErrorLayoutTextView("网络加载失败[" + responseCode + "]");
            showErrorLayout();
        }
        pullDownRefreshLayout.onStopPullDownRefresh();
    }

    /**
     * Enables pulling again and points it back at the list, since showNoDataLayout may have
     * pointed it at the empty panel.
     */
    public void showContentLayout() {

        if (mListView != null) {
            mListView.setVisibility(View.VISIBLE);
            pullDownRefreshLayout.setPullDownRefresh(true);
            pullDownRefreshLayout.setContentLayout(mListView);
        }
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        mainNoDataLayout.setVisibility(View.GONE);
        noLoginLayout.setVisibility(View.GONE);
        loadingAnim.stop();
    }

    /**
     * Pulling is disabled while loading; the animation starts from a posted runnable so it begins
     * after the visibility change has been applied.
     */
    public void showLoadingLayout() {
        pullDownRefreshLayout.setPullDownRefresh(false);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.post(new Runnable() {
            @Override
            public void run() {
                loadingAnim.start();
            }
        });
        errorLayout.setVisibility(View.GONE);
        mainNoDataLayout.setVisibility(View.GONE);
        noLoginLayout.setVisibility(View.GONE);
        if (mListView != null) {
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * The retry button in this panel shows loading again and repeats the request through onClick.
     */
    public void showErrorLayout() {
        pullDownRefreshLayout.setPullDownRefresh(false);

        errorLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        mainNoDataLayout.setVisibility(View.GONE);
        noLoginLayout.setVisibility(View.GONE);
        if (mListView != null) {
            mListView.setVisibility(View.GONE);
        }
        loadingAnim.stop();
    }

    /**
     * Keeps pulling enabled with the empty panel as the dragged content, so an empty day can still
     * be refreshed.
     */
    public void showNoDataLayout() {
        pullDownRefreshLayout.setPullDownRefresh(true);
        pullDownRefreshLayout.setContentLayout(mainNoDataLayout);

        mainNoDataLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        noLoginLayout.setVisibility(View.GONE);
        if (mListView != null) {
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the refresh layout's pull state and the loading animation unchanged.
     */
    public void showNoLoginLayout() {
        noLoginLayout.setVisibility(View.VISIBLE);
        mainNoDataLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        if (mListView != null) {
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * Item positions count list headers, so the header count is subtracted before indexing the
     * adapter's list. A day difference of 0 between server time and start time stores the line
     * code and opens MainActivity on its bus-line tab; any other value opens the trip detail
     * screen, which needs mContext to be an Activity.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ValidLineInfo validLineInfo = mAdapter.getList().get(position - mListView.getHeaderViewsCount());

        Date startTime = validLineInfo.startTime;
        Date serverTime = new Date(TimeUtil.getServerTime());
        int daySize = TimeUtil.howManyDays(serverTime, startTime);

        if (daySize == 0) {
            PrefManager.setPrefString("pref_key_valid_line_info_line_code", validLineInfo.lineCode);
            Intent mainIntent = new Intent(mContext, MainActivity.class);
            mainIntent.putExtra("tab", "tabBusLine");
            mContext.startActivity(mainIntent);
        } else {
            MyTripDetailActivity.startThisActivity((Activity) mContext, validLineInfo);
        }
    }

    public List<ValidLineInfo> getDataList() {
        return dayList == null ? null : dayList;
    }

    /**
     * Going back to page 1 makes the reply replace the list instead of appending; onSuccess or
     * onFailure then ends the pull.
     */
    @Override
    public void pullDownRefresh() {
        pageIndex = 1;
        requestSelectDayRoute(date);
    }

    /**
     * onFailure sets this message before calling showErrorLayout.
     */
    public void setErrorLayoutTextView(String errorMsg) {
        errorTextView.setText(errorMsg);
    }
}
