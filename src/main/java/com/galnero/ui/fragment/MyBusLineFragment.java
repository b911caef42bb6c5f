/*
 * Tab fragment that implements MyBusLineView. MyBusLinePresenter fetches the lines, tickets, path
 * and bus position, then calls back into this fragment: setData for a line, the show…Layout
 * methods for the screen state, and the map… methods, which pass through to the
 * OnAndOffSiteFragment child. initData creates and attaches the presenter, then registers on
 * EventBus. onResume, onPause and onHiddenChanged start and stop bus polling and the socket as the
 * tab appears and disappears. onDestroy unregisters, stops the presenter's loops and detaches.
 * validLineInfo holds the line on screen, and null means no line is shown.
 */
package com.galnero.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.galnero.GApp;
import com.galnero.Global;
import com.galnero.R;
import com.galnero.common.data.CacheFromSDUtil;
import com.galnero.common.data.PrefManager;
import com.galnero.common.utils.TimeUtil;
import com.galnero.data.db.TicketInfoDB;
import com.galnero.entity.CurrentGPSInfo;
import com.galnero.entity.LoadUnReadCompleteEvent;
import com.galnero.entity.NoticeMsgInfo;
import com.galnero.entity.OnAndOffSiteInfo;
import com.galnero.entity.TicketInfo;
import com.galnero.entity.ValidLineInfo;
import com.galnero.event.LoginEvent;
import com.galnero.methods.MyMessageReadStatusHelper;
import com.galnero.methods.NoticeMsgManager;
import com.galnero.mvp.MyBusLinePresenter;
import com.galnero.mvp.MyBusLineView;
import com.galnero.network.parser.OnAndOffSiteListParser;
import com.galnero.network.parser.PageDetailParser;
import com.galnero.ui.activity.ChatRoomActivity;
import com.galnero.ui.activity.ETicketActivity;
import com.galnero.ui.activity.InviteRideActivity;
import com.galnero.ui.activity.LoginActivity;
import com.galnero.ui.activity.MainActivity;
import com.galnero.ui.activity.MyMessageListActivity;
import com.galnero.ui.adapter.MyBusValidListAdapter;
import com.galnero.ui.adapter.OnAndOffSiteListAdapter;
import com.galnero.ui.base.BaseFragment;
import com.galnero.ui.dialog.CustomDialog;
import com.galnero.ui.popuwindow.CustomerServicePopupWindow;
import com.galnero.ui.view.DdbFontHandler;
import com.galnero.ui.view.LineConfigView;
import com.galnero.ui.view.LineListItemView;
import com.galnero.ui.view.NewcomerGuideView;
import com.galnero.utils.StringUtil;
import com.galnero.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的班车 tab: the current valid line on the map with the live bus, driven by MyBusLinePresenter.
 */
public class MyBusLineFragment extends BaseFragment implements MyBusLineView, View.OnClickListener {

    /**
     * Request codes given to the e-ticket and chat room activities when they are started for a
     * result.
     */
    private static final int REQUEST_CODE_E_TICKET = 1;
    private static final int REQUEST_CODE_CHAT_ROOM = 2;

    /**
     * Created in initData and null before it. onHiddenChanged and onDestroy check for that.
     */
    private MyBusLinePresenter presenter;

    private TextView tvSwitchLine;
    private TextView tvTitle2;
    private View messageRedPoint;
    private TextView tvService;
    private TextView tvErrorTitle;
    private View contentLayout;
    private View loadingLayout;
    private View errorLayout;
    private TextView tvErrorText;
    private View noDataLayout;
    private View noLoginLayout;
    private OnAndOffSiteFragment mapFragment;
    private LineListItemView lineItemView;
    private TextView tvLineStatus;
    private LineConfigView configView;
    private TextView tvChatNotice;
    private ListView lvSite;
    private ListView lvValidLine;
    private ImageView ivBus;

    private OnAndOffSiteListAdapter siteAdapter;
    private MyBusValidListAdapter validLineAdapter;

    /**
     * Set by setData. showNoDataLayout and the login event set it back to null.
     */
    private ValidLineInfo validLineInfo;
    /**
     * The list from the last setData, passed back to the presenter when the user switches line.
     */
    private ArrayList<ValidLineInfo> validLineList;

    /**
     * Kept so showHintDialog can avoid a second notice and dismissHitDialog can close it on
     * destroy.
     */
    private Dialog hintDialog;
    private NewcomerGuideView newcomerGuideView;
    /**
     * initData already asks for the lines, so the first onResume does not ask again.
     */
    private boolean isFirstResume = true;

    @Override
    protected View initView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.fragment_my_bus_line, null);
        tvSwitchLine = (TextView) rootView.findViewById(R.id.tvMbSwitchLine);
        tvTitle2 = (TextView) rootView.findViewById(R.id.tvMbTitle2);
        messageRedPoint = rootView.findViewById(R.id.vMbMessageRedPoint);
        tvService = (TextView) rootView.findViewById(R.id.tvMbService);
        tvErrorTitle = (TextView) rootView.findViewById(R.id.tvMbErrorTitle);
        contentLayout = rootView.findViewById(R.id.mbContentLayout);
        loadingLayout = rootView.findViewById(R.id.mbLoadingLayout);
        errorLayout = rootView.findViewById(R.id.mbErrorLayout);
        tvErrorText = (TextView) rootView.findViewById(R.id.tvMbErrorText);
        noDataLayout = rootView.findViewById(R.id.mbNoDataLayout);
        noLoginLayout = rootView.findViewById(R.id.mbNoLoginLayout);
        lineItemView = (LineListItemView) rootView.findViewById(R.id.mbLineItemView);
        tvLineStatus = (TextView) rootView.findViewById(R.id.tvMbLineStatus);
        configView = (LineConfigView) rootView.findViewById(R.id.mbConfigView);
        tvChatNotice = (TextView) rootView.findViewById(R.id.tvMbChatNotice);
        lvSite = (ListView) rootView.findViewById(R.id.lvMbSite);
        lvValidLine = (ListView) rootView.findViewById(R.id.lvMbValidLine);
        ivBus = (ImageView) rootView.findViewById(R.id.ivMbBus);
        // The map is declared in the layout, so it is created while the layout is inflated.
        mapFragment = (OnAndOffSiteFragment) getChildFragmentManager().findFragmentById(R.id.mbMapFragment);

        siteAdapter = new OnAndOffSiteListAdapter(getActivity(), null);
        lvSite.setAdapter(siteAdapter);
        lvSite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Highlights the tapped site in the list and moves the map to it.
                siteAdapter.setSelectPosition(position);
                siteAdapter.notifyDataSetChanged();
                mapFragment.showSite(siteAdapter.getItem(position));
            }
        });
        validLineAdapter = new MyBusValidListAdapter(getActivity(), null);
        lvValidLine.setAdapter(validLineAdapter);
        lvValidLine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picker closes on any tap. The line already on screen, compared by reference,
                // is not switched to again.
                lvValidLine.setVisibility(View.GONE);
                ValidLineInfo info = validLineAdapter.getItem(position);
                if (info != null && info != validLineInfo) {
                    switchLine(info);
                }
            }
        });

        tvSwitchLine.setOnClickListener(this);
        rootView.findViewById(R.id.flMbMessage).setOnClickListener(this);
        tvService.setOnClickListener(this);
        tvErrorTitle.setOnClickListener(this);
        tvLineStatus.setOnClickListener(this);
        tvChatNotice.setOnClickListener(this);
        ivBus.setOnClickListener(this);
        rootView.findViewById(R.id.tvMbChat).setOnClickListener(this);
        rootView.findViewById(R.id.tvMbSiteList).setOnClickListener(this);
        rootView.findViewById(R.id.btnMbETicket).setOnClickListener(this);
        rootView.findViewById(R.id.btnMbRetry).setOnClickListener(this);
        rootView.findViewById(R.id.btnMbBuyTicket).setOnClickListener(this);
        rootView.findViewById(R.id.btnMbLogin).setOnClickListener(this);
        return rootView;
    }

    @Override
    protected void initData() {
        // The map's operation buttons and location updates are turned on before the presenter
        // starts asking for data.
        mapFragment.setOperationBtnLayout(true);
        mapFragment.setUpdateLocation(true);
        presenter = new MyBusLinePresenter();
        // The view is attached before initData because the presenter calls back into this
        // fragment.
        presenter.attachView(this);
        presenter.initData();
        presenter.requestGetCurrentTickets();
        // Registered last: the onEvent handlers use the presenter, so it must already exist.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment hidden behind another tab does not start polling when the activity resumes.
        if (!isHidden()) {
            // The first resume passes false because initData has just made the same requests.
            onTabShow(!isFirstResume);
        }
        isFirstResume = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // When hidden, onTabHide has already run from onHiddenChanged, so it is not run a second
        // time.
        if (!isHidden()) {
            onTabHide();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Can arrive before initData has created the presenter; nothing is started or stopped
        // then.
        if (presenter == null) {
            return;
        }
        if (hidden) {
            onTabHide();
        } else {
            onTabShow(true);
        }
    }

    /**
     * Live bus polling and the socket run only while the tab is on screen.
     */
    private void onTabShow(boolean refresh) {
        // Lines are asked for again so a line chosen elsewhere (pref_key_valid_line_info_line_code)
        // and tickets bought meanwhile show up. On the first show initData has just done this
        // and opened the socket.
        if (refresh) {
            // The line and ticket requests need a logged-in user, but the socket is switched on
            // either way.
            if (GApp.instance().getUserInfo() != null) {
                presenter.requestMyValidLineList();
                presenter.requestGetCurrentTickets();
            }
            presenter.switchSocket(true);
        }
        presenter.handleToGetBusLocation();
        checkUnReadCount();
    }

    private void onTabHide() {
        presenter.handleToRemoveBusLocation();
        presenter.switchSocket(false);
    }

    @Override
    public void onDestroy() {
        // A null presenter means initData never ran, so nothing was registered on EventBus and
        // there is nothing to stop.
        if (presenter != null) {
            EventBus.getDefault().unregister(this);
            presenter.handleToRemoveBusLocation();
            // Stops the repeating path request in addition to the bus-position loop.
            presenter.removeLastLoopGetPathList();
            presenter.onDestroy();
            presenter.detachView();
        }
        dismissHitDialog();
        super.onDestroy();
    }

    public void onEvent(LoginEvent event) {
        // A new or ended login starts the presenter over; its old socket is closed first.
        presenter.onDestroy();
        // Cleared so the next setData counts as a line change and loads the path and map again.
        validLineInfo = null;
        presenter.initData();
        if (GApp.instance().getUserInfo() != null) {
            // initData posts another title-clock tick; this keeps a single clock chain.
            presenter.handleToSetTime();
        }
        // Tickets are fetched for the new login state before the red dot is checked again.
        presenter.requestGetCurrentTickets();
        checkUnReadCount();
    }

    public void onEvent(LoadUnReadCompleteEvent event) {
        checkUnReadCount();
    }

    /**
     * The message red dot shows only for a logged-in user whose latest system message is unread.
     */
    private void checkUnReadCount() {
        boolean show = GApp.instance().getUserInfo() != null
                && !MyMessageReadStatusHelper.isReadThisSystemMessage(MyMessageReadStatusHelper.getLastSystemMessage());
        messageRedPoint.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private boolean isTabShowing() {
        // A tab can be visible to the fragment manager but not be MainActivity's current tab, so
        // both conditions are checked.
        return getActivity() != null && !isHidden() && MainActivity.TAB_BUS_LINE.equals(MainActivity.getCurrentTag());
    }

    private void switchLine(ValidLineInfo info) {
        // The presenter gets the new line first, because setData asks it for the location keys.
        presenter.setValidLineInfo(info);
        presenter.setValidLineList(validLineList);
        // The bus window is worked out again for the new line by the title clock.
        presenter.beforeStartTimeOneHour = false;
        presenter.timeToSeeBusAndOnsite = false;
        presenter.handleToRemoveBusLocation();
        // A null list clears the bus markers of the old line from the map.
        mapUpdateBusMarker(null);
        setData(info, validLineList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvMbSwitchLine:
                // Toggles the line picker; the button is shown only when there are two or more
                // lines.
                lvValidLine.setVisibility(lvValidLine.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.flMbMessage:
                openMyMessageList();
                break;
            case R.id.tvMbService:
                new CustomerServicePopupWindow(this).showAsDropDown(tvService, validLineInfo);
                break;
            case R.id.tvMbErrorTitle:
            case R.id.btnMbRetry:
                // Loading is shown only when no line is on screen, so a retry with a line showing
                // keeps the content.
                showLoadingIfNoLine();
                presenter.requestMyValidLineList();
                break;
            case R.id.tvMbLineStatus:
                // The invite screen opens only for a line whose lineStatus is "1" or "2".
                if (validLineInfo != null && ("1".equals(validLineInfo.lineStatus) || "2".equals(validLineInfo.lineStatus))) {
                    InviteRideActivity.startThisActivity(this, validLineInfo);
                }
                break;
            case R.id.tvMbChatNotice:
                tvChatNotice.setVisibility(View.GONE);
                if (validLineInfo != null) {
                    openChatRoom(validLineInfo.lineId);
                }
                break;
            case R.id.tvMbChat:
                if (validLineInfo != null) {
                    openChatRoom(validLineInfo.lineId);
                }
                break;
            case R.id.ivMbBus:
                // The bus toggle works only once the presenter has set beforeStartTimeOneHour;
                // until then a toast asks the user to wait.
                if (presenter.beforeStartTimeOneHour) {
                    presenter.changeBusStatus();
                    presenter.requestLineBusInfo();
                } else {
                    ToastUtil.showShort("发车前15分钟可查看车辆位置");
                }
                break;
            case R.id.tvMbSiteList:
                lvSite.setVisibility(lvSite.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.btnMbETicket:
                toETicketActivity();
                break;
            case R.id.btnMbBuyTicket:
                MainActivity.startThisActivity(getActivity(), MainActivity.TAB_BUY_TICKET);
                break;
            case R.id.btnMbLogin:
                LoginActivity.startThisActivity(getActivity());
                break;
        }
    }

    private void showLoadingIfNoLine() {
        if (validLineInfo == null) {
            showLoadingLayout();
        }
    }

    /**
     * Opens the boarding pass of the shown line, matched by line code and start date among the
     * stored tickets.
     */
    public void toETicketActivity() {
        // Without a login the user goes to the login screen instead.
        if (GApp.instance().getUserInfo() == null) {
            LoginActivity.startThisActivity(getActivity());
            return;
        }
        TicketInfo ticketInfo = null;
        String startDate = null;
        if (validLineInfo != null) {
            // The yyyy-MM-dd start date is both the match key and the date passed on to the
            // e-ticket screen.
            startDate = TimeUtil.dateFormatToString(validLineInfo.startTime, "yyyy-MM-dd");
            ticketInfo = ETicketActivity.getMatchTicketInfo(validLineInfo.lineCode, startDate, TicketInfoDB.getTicketList());
        }
        // Without a stored match the tickets are fetched again, so a later tap can find a newly
        // bought ticket.
        if (ticketInfo == null) {
            ToastUtil.showShort("暂无可用的电子票");
            if (presenter != null) {
                presenter.requestGetCurrentTickets();
            }
            return;
        }
        ETicketActivity.startThisActivityForResult(this, ticketInfo.ticketCode, startDate,
                PrefManager.getPrefString(Global.PREF_KEY_TICKET_ZIP_URL, null), REQUEST_CODE_E_TICKET);
    }

    public void dismissHitDialog() {
        if (hintDialog != null && hintDialog.isShowing()) {
            hintDialog.dismiss();
        }
    }

    @Override
    public void setData(ValidLineInfo validLineInfo, ArrayList<ValidLineInfo> validLineInfos) {
        // True for the first line or when the presenter's key differs from the shown line's. With
        // the same key, only the texts and the bus info are refreshed.
        boolean isLineChanged = this.validLineInfo == null
                || !presenter.getLastBusLocationKey(validLineInfo).equals(presenter.getLastBusLocationKey(this.validLineInfo));
        this.validLineInfo = validLineInfo;
        this.validLineList = validLineInfos;

        lineItemView.setMyBusLineInfo(validLineInfo);
        if (!TextUtils.isEmpty(validLineInfo.lineStatusDesc)) {
            // Renaming the font tag makes Html.fromHtml treat it as unknown and pass it to
            // DdbFontHandler instead of handling it as its own font tag.
            String statusStr = validLineInfo.lineStatusDesc.replaceAll("font", "ddbfont");
            tvLineStatus.setText(Html.fromHtml("<p>" + statusStr, null, new DdbFontHandler()));
            tvLineStatus.setVisibility(View.VISIBLE);
        } else {
            tvLineStatus.setVisibility(View.GONE);
        }
        validLineAdapter.refreshList(validLineInfos);
        // indexOf gives -1 when the line is not in the list.
        validLineAdapter.setSelectedPosition(validLineInfos == null ? 0 : validLineInfos.indexOf(validLineInfo));
        tvSwitchLine.setVisibility(validLineInfos != null && validLineInfos.size() > 1 ? View.VISIBLE : View.GONE);
        setTopButton(true);

        if (isLineChanged) {
            // The line code is captured so the cache callback, which can run later, can check that
            // this line is still on screen.
            final String lineCode = validLineInfo.lineCode;
            lvSite.setVisibility(View.GONE);
            tvChatNotice.setVisibility(View.GONE);
            configView.setVisibility(View.GONE);
            mapFragment.showLoadingLayout();
            // The cached path is drawn at once; the request below replaces it.
            CacheFromSDUtil.getCache("pref.line.path.json" + lineCode, new CacheFromSDUtil.CacheListener() {
                @Override
                public void onGetCache(String json) {
                    // Cached data is dropped if it is empty or the user has switched to another
                    // line meanwhile.
                    if (!StringUtil.isEmptyString(json) && MyBusLineFragment.this.validLineInfo != null
                            && lineCode.equals(MyBusLineFragment.this.validLineInfo.lineCode)) {
                        OnAndOffSiteListParser p = new OnAndOffSiteListParser();
                        p.parser(json);
                        siteListAdapteInit(p);
                        mapInit(p);
                    }
                }
            });
            // The previous line's path loop is stopped before requests for the new line begin.
            presenter.removeLastLoopGetPathList();
            presenter.requestLinePathData();
            presenter.requestExtraPage();
        }
        // Bus info is requested on every setData, not only when the line changes.
        presenter.requestLineBusInfo();
    }

    @Override
    public void showLoadingLayout() {
        setStateLayout(loadingLayout);
    }

    @Override
    public void showContentLayout() {
        setStateLayout(contentLayout);
    }

    @Override
    public void showNoLoginLayout() {
        setStateLayout(noLoginLayout);
    }

    @Override
    public void showNoDataLayout() {
        // Clearing the line makes a retry show the loading layout and makes the next setData count
        // as a line change.
        validLineInfo = null;
        setStateLayout(noDataLayout);
    }

    @Override
    public void showErrorLayout(String msg) {
        tvErrorText.setText(msg);
        setStateLayout(errorLayout);
    }

    /**
     * Shows one of the five state layouts and hides the others.
     */
    private void setStateLayout(View layout) {
        contentLayout.setVisibility(layout == contentLayout ? View.VISIBLE : View.GONE);
        loadingLayout.setVisibility(layout == loadingLayout ? View.VISIBLE : View.GONE);
        errorLayout.setVisibility(layout == errorLayout ? View.VISIBLE : View.GONE);
        noDataLayout.setVisibility(layout == noDataLayout ? View.VISIBLE : View.GONE);
        noLoginLayout.setVisibility(layout == noLoginLayout ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setErrorTitleLayout(String msg, String time) {
        // Shown as the message followed by the time in brackets, for example "msg(time)".
        tvErrorTitle.setText(msg + "(" + time + ")");
        tvErrorTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideErrorTitleLayout() {
        tvErrorTitle.setVisibility(View.GONE);
    }

    @Override
    public void mapInit(OnAndOffSiteListParser onAndOffSiteListParser) {
        // Path data that arrives after the line was cleared is ignored.
        if (validLineInfo == null) {
            return;
        }
        // The key of the line is stored as the map's tag, so a later path for the same line can be
        // compared with it.
        String key = presenter.getLastBusLocationKey(validLineInfo);
        // The route is drawn again only for another line or a changed path.
        if (!key.equals(mapFragment.getMyTag())
                || mapFragment.isDifferencePath(onAndOffSiteListParser.onAndOffList, onAndOffSiteListParser.pathList)) {
            mapFragment.setMyTag(key);
            mapFragment.setPathData(onAndOffSiteListParser.onAndOffList, onAndOffSiteListParser.pathList,
                    onAndOffSiteListParser.isShowVirtualMap, true);
            mapFragment.setOnOffSiteId(validLineInfo.onSiteId, validLineInfo.offSiteId);
            // Before departure the camera goes to the boarding site, except for lineType 8;
            // otherwise the whole route is fitted.
            if (presenter.beforeStartTimeOneHour && validLineInfo.lineType != 8) {
                mapMoveToOnSite();
            } else {
                mapFragment.showFullRouteView();
            }
        }
    }

    @Override
    public void mapMoveCamereToBusAndOnSite() {
        mapFragment.moveCamereToBusAndOnSite();
    }

    @Override
    public void mapShowFullRouteView() {
        mapFragment.showFullRouteView();
    }

    @Override
    public void mapMoveToOnSite() {
        // The site list is null until the map has a path, so there is nothing to move to yet.
        if (validLineInfo == null || mapFragment.getSiteList() == null) {
            return;
        }
        for (OnAndOffSiteInfo info : mapFragment.getSiteList()) {
            // The boarding site is found by id. If no id matches, the camera does not move.
            if (info.id == validLineInfo.onSiteId) {
                mapFragment.moveCameraToSite(info);
                break;
            }
        }
    }

    @Override
    public void mapUpdateBusMarker(ArrayList<CurrentGPSInfo> gpsInfos) {
        mapFragment.updateBusMarkers(gpsInfos);
    }

    @Override
    public void mapSetTargetLatLngList(List<LatLng> targetLatLngList) {
        mapFragment.setTargetLatLngList(targetLatLngList);
    }

    @Override
    public AMapLocation mapGetLocation() {
        return mapFragment.getMyLocation();
    }

    @Override
    public void siteListAdapteInit(OnAndOffSiteListParser onAndOffSiteListParser) {
        ArrayList<OnAndOffSiteInfo> list = onAndOffSiteListParser.onAndOffList;
        // The list is refreshed before the boarding site is found, so the highlight index refers
        // to the new data.
        siteAdapter.refresh(list);
        // The boarding site of the line is highlighted.
        if (list != null && validLineInfo != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id == validLineInfo.onSiteId) {
                    siteAdapter.setSelectPosition(i);
                    siteAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    public void configViewInit(PageDetailParser pageDetailParser) {
        configView.setVisibility(View.VISIBLE);
        // The config area stays hidden from each line change until the presenter delivers page
        // details.
        configView.freshView(pageDetailParser.pageDetailInfoList, validLineInfo);
    }

    @Override
    public void openMyMessageList() {
        MyMessageListActivity.startThisActivity(getActivity());
    }

    @Override
    public void openChatRoom(long chatRoomId) {
        // The line code is passed along when a line is shown, and null otherwise.
        ChatRoomActivity.startThisActivity(this, chatRoomId, validLineInfo == null ? null : validLineInfo.lineCode,
                REQUEST_CODE_CHAT_ROOM);
    }

    @Override
    public void setTitle2Visible() {
        tvTitle2.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle2Text(String title) {
        tvTitle2.setText(title);
    }

    @Override
    public void setTitle2Gone() {
        tvTitle2.setVisibility(View.GONE);
    }

    @Override
    public void setTopButton(boolean show) {
        tvService.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the notice of the shown line once: only while this tab is on screen, inside the
     * notice's time window and until it is closed.
     */
    @Override
    public void showHintDialog() {
        // Returns without a line, while another tab is on screen, or while a notice is already
        // open.
        if (validLineInfo == null || !isTabShowing() || (hintDialog != null && hintDialog.isShowing())) {
            return;
        }
        final NoticeMsgInfo noticeMsgInfo = validLineInfo.noticeMsgInfo;
        if (noticeMsgInfo == null || TextUtils.isEmpty(noticeMsgInfo.content)
                || !NoticeMsgManager.isInShowTime(noticeMsgInfo) || NoticeMsgManager.isClosed(noticeMsgInfo.id)) {
            return;
        }
        // One button only; with no negative text the second button is hidden.
        hintDialog = CustomDialog.showDialog(getActivity(), "提示", noticeMsgInfo.content, "我知道了", null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the id, so isClosed skips this notice from now on.
                        NoticeMsgManager.setClose(noticeMsgInfo.id);
                        dialog.dismiss();
                    }
                }, null);
    }

    @Override
    public void busVisible() {
        ivBus.setVisibility(View.VISIBLE);
        // The guide is tried each time the bus button appears, and its own checks make it show
        // once.
        showNewcomerGuideViewByBus();
    }

    @Override
    public void busSetGone() {
        ivBus.setVisibility(View.GONE);
    }

    @Override
    public void busSelectTrue() {
        ivBus.setSelected(true);
    }

    @Override
    public void busSelectFalse() {
        ivBus.setSelected(false);
    }

    /**
     * The first time the bus button shows, a guide covers the screen until it is closed.
     */
    @Override
    public void showNewcomerGuideViewByBus() {
        // The field check stops a second guide in this fragment. The preference stops it once it
        // has been closed, even across launches.
        if (newcomerGuideView != null || !isTabShowing()
                || !PrefManager.getPrefBoolean("pref_key_first_guide_my_bus", true)) {
            return;
        }
        newcomerGuideView = new NewcomerGuideView(getActivity());
        newcomerGuideView.create(new int[]{R.drawable.h_mybus_guide_bus}, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefManager.setPrefBoolean("pref_key_first_guide_my_bus", false);
                // The guide is hidden, not removed, so the field stays set and no second guide is
                // built.
                newcomerGuideView.setVisibility(View.GONE);
            }
        });
        newcomerGuideView.addToParent(getActivity(), new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void chatNoticeVisiblie() {
        tvChatNotice.setVisibility(View.VISIBLE);
    }

    @Override
    public void chatNoticeSetText(String chatNoticeNumber) {
        tvChatNotice.setText(chatNoticeNumber);
    }
}
