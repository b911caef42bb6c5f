/*
 * Runs the ride screen for the current user. It loads valid rides first from a disk cache and then
 * from the server, picks one as the current line and pushes it to the view. A main-looper Handler
 * runs several timed loops keyed by message code: a one-second title clock that also decides when
 * the bus may be shown, a five-second bus poll over a socket, a one-second guide-notice check and
 * a three-second retry of the route path request. Bus GPS lists and trip status sit in two static
 * maps keyed by line code plus ride date, so every instance shares them. initData must run before
 * anything that uses socketClient, and onDestroy clears every pending message and closes the
 * socket.
 */
package com.galnero.mvp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.galnero.GApp;
import com.galnero.common.data.CacheFromSDUtil;
import com.galnero.common.data.PrefManager;
import com.galnero.common.data.UserCacheFromSDUtil;
import com.galnero.common.utils.TimeUtil;
import com.galnero.data.db.TicketInfoDB;
import com.galnero.data.pref.UserPrefManager;
import com.galnero.entity.CurrentGPSInfo;
import com.galnero.entity.LineTripInfo;
import com.galnero.entity.UserGuideInfo;
import com.galnero.entity.ValidLineInfo;
import com.galnero.methods.MyLocationManager;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.BusLocationParser;
import com.galnero.network.parser.LineTripParser;
import com.galnero.network.parser.MyTicketListParser;
import com.galnero.network.parser.MyValidLineListParser;
import com.galnero.network.parser.OnAndOffSiteListParser;
import com.galnero.network.parser.PageDetailParser;
import com.galnero.network.parser.ResultData;
import com.galnero.network.parser.UserGuideParser;
import com.galnero.network.socket.ISocketResponse;
import com.galnero.network.socket.SocketClient;
import com.galnero.ui.base.BasePresenter;
import com.galnero.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MyBusLinePresenter extends BasePresenter<MyBusLineView> {

    private static final int HANDLER_GET_PATH_LIST = 1;
    private static final int HANDLER_SET_TITLE_TIME = 2;
    private static final int HANDLER_CHAT_NOTICE_FADE_AWAY = 3;
    private static final int HANDLER_CHAT_NOTICE = 4;
    private static final int HANDLER_GET_BUS_STATUS = 5;
    /**
     * Delay in milliseconds between bus polls, so the bus is polled every 5 seconds while polling
     * is on.
     */
    private static final int BUS_STATUS_UPDATE_TIME = 5000;
    /**
     * Shared by every presenter instance. The key comes from getLastBusLocationKey. The value is
     * the latest GPS list from the socket, read back for the map markers.
     */
    private static HashMap<String, ArrayList<CurrentGPSInfo>> lastBusLocationMap = new HashMap<>();
    /**
     * Same key as the GPS map. It holds the latest trip status from requestLineBusInfo. A
     * carStatus of 3 or 4 stops bus polling and closes the bus display window.
     */
    private static HashMap<String, LineTripInfo> lastLineBusInfoMap = new HashMap<>();
    /**
     * Created in initData and null before that. switchSocket checks for null, but
     * requestCurrentBusGPS and onDestroy do not.
     */
    SocketClient socketClient;
    private ValidLineInfo validLineInfo;
    /**
     * Bound to the main looper, so every loop below runs on the UI thread. Each case keeps itself
     * going by posting its own code again.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_GET_PATH_LIST:
                    // The route path retry runs only while a line is selected.
                    if (validLineInfo != null&& this != null) {
                        requestLinePathData();
                    }
                    break;
                case HANDLER_SET_TITLE_TIME:
                    if (mView != null) {
                        // Server time in milliseconds, shown in the title as, for example, "(
                        // 08:15:30 )".
                        Date date = new Date(TimeUtil.getServerTime());
                        if (date != null) {
                            mView.setTitle2Visible();
                            mView.setTitle2Text("( " + timeFormat.format(date) + " )");
                        }
                        // Once timeToShowBus finds the bus window open, it sets this flag, and
                        // this tick stops calling it, so polling is started only once.
                        if (!beforeStartTimeOneHour) {
                            timeToShowBus(date);
                        }
                        // The clock reschedules itself every second and stops once mView is gone.
                        handler.sendEmptyMessageDelayed(HANDLER_SET_TITLE_TIME, 1000);
                    }
                    break;
                // Posted fadeAway seconds after a notice is shown. It turns the check loop back on
                // and resumes checking one second later.
                case HANDLER_CHAT_NOTICE_FADE_AWAY: {
                    isChatNoticeLoop = true;
                    handler.sendEmptyMessageDelayed(HANDLER_CHAT_NOTICE, 1000);
                }
                break;
                case HANDLER_CHAT_NOTICE: {
                    // Notices are scanned in list order. At most one is shown per tick: the first
                    // unread notice whose conditions all pass. An empty list ends the loop until
                    // requestUserGuide refills it.
                    if (allUserGuideInfoList.size() != 0 && validLineInfo != null) {
                        for (int i = 0; i < allUserGuideInfoList.size(); i++) {
                            UserGuideInfo userGuideInfo = allUserGuideInfoList.get(i);
                            if (userGuideInfo == null) {
                                // 遇到空消息时停止本轮检查且不再继续轮询
                                return;
                            }
                            // Read state is a linear search of the saved ids, restored in initData
                            // and added to by showChatNotice.
                            boolean read = false;
                            if (readMesageList != null) {
                                for (int j = 0; j < readMesageList.size(); j++) {
                                    if (userGuideInfo.id.equals(readMesageList.get(j))) {
                                        read = true;
                                        break;
                                    }
                                }
                            }
                            if (read) {
                                continue;
                            }
                            // A notice with no condition is shown as soon as it is reached unread.
                            if (userGuideInfo.condition == null) {
                                showChatNotice(userGuideInfo);
                            } else {
                                // The condition's line id is compared as text, so lineId 12
                                // matches only "12".
                                if (validLineInfo != null && !userGuideInfo.condition.togetherLineID.equals("" + validLineInfo.lineId)) {
                                    continue;
                                }
                                Date serverDate = new Date(TimeUtil.getServerTime());
                                // The notice applies only when its startDate equals today's server
                                // date in yyyy-MM-dd form.
                                if (!userGuideInfo.condition.startDate.equals(TimeUtil.dateFormatToString(serverDate, "yyyy-MM-dd"))) {
                                    continue;
                                }
                                boolean postionFlag = false;
                                boolean timeFlag = false;

                                // A missing position passes. If the map has no location yet, the
                                // flag stays false and the notice is skipped this tick.
                                if (userGuideInfo.condition.positon == null) {
                                    postionFlag = true;
                                } else {
                                    if (mView.mapGetLocation() != null) {
                                        float[] results = new float[1];
                                        AMapLocation.distanceBetween(userGuideInfo.condition.positon.lat, userGuideInfo.condition.positon.lng, mView.mapGetLocation().getLatitude(), mView.mapGetLocation().getLongitude(), results);
                                        // The sign of radius picks the test, with distance in
                                        // meters. A radius of 200 passes within 200 m. A radius of
                                        // -200 passes at 200 m or farther. A radius of 0 passes
                                        // anywhere once a location is known.
                                        if (userGuideInfo.condition.positon.radius > 0) {
                                            if (results != null && results.length > 0 && results[0] <= userGuideInfo.condition.positon.radius) {
                                                postionFlag = true;
                                            }
                                        } else {
                                            if (results != null && results.length > 0 && results[0] >= Math.abs(userGuideInfo.condition.positon.radius)) {
                                                postionFlag = true;
                                            }
                                        }

                                    }
                                }

                                if (userGuideInfo.condition.timeZone == null) {
                                    timeFlag = true;
                                } else {
                                    Date serverTime = new Date(TimeUtil.getServerTime());
                                    // Start and end are in seconds. An end of 0 is replaced by a
                                    // fixed constant and written back into the shared notice
                                    // object, so later ticks see that constant.
                                    if (userGuideInfo.condition.timeZone.endTime == 0) {
                                        userGuideInfo.condition.timeZone.endTime = 2082729600;
                                    }
                                    // The window includes both ends. For example, startTime 1000
                                    // becomes 1,000,000 ms before it is compared with server time.
                                    if (serverTime.getTime() >= userGuideInfo.condition.timeZone.startTime * 1000L && serverTime.getTime() <= userGuideInfo.condition.timeZone.endTime * 1000L) {
                                        timeFlag = true;
                                    }
                                }
                                if (timeFlag && postionFlag) {
                                    showChatNotice(userGuideInfo);
                                } else {
                                    continue;
                                }


                            }
                            // Reached only after a notice was shown, so a single tick never shows
                            // two.
                            break;
                        }
                        // showChatNotice has cleared this flag, so after a notice the loop waits
                        // for the fade-away message instead of polling on.
                        if (isChatNoticeLoop) {
                            handler.sendEmptyMessageDelayed(HANDLER_CHAT_NOTICE, 1000);
                        }
                    }
                    break;
                }
                case HANDLER_GET_BUS_STATUS: {
                    // Bus polling needs both a selected line and a logged-in user.
                    if (validLineInfo != null && GApp.instance().getUserInfo() != null) {
                        boolean looper = isLooperGetBusLocation();
                        // The list is read before the new request goes out, so the markers show
                        // the last socket reply and fresh positions appear on the next tick.
                        ArrayList<CurrentGPSInfo> gpsInfoList = getCurrentGPSInfoList();
                        if (looper) {
                            requestCurrentBusGPS();
                            mView.mapUpdateBusMarker(gpsInfoList);
                            handler.sendEmptyMessageDelayed(HANDLER_GET_BUS_STATUS, BUS_STATUS_UPDATE_TIME);
                        } else {
                            // Outside the polling window the markers are cleared and no next poll
                            // is scheduled, which ends the loop.
                            mView.mapUpdateBusMarker(null);
                        }
                    }
                    break;
                }

            }
        }
    };

    /**
     * Set to true by timeToShowBus when the bus window opens. It then stops the per-second window
     * check and gates handleToGetBusLocation.
     */
    public boolean beforeStartTimeOneHour = false;
    /**
     * Set only by changeBusStatus, once a bus with non-zero coordinates is known.
     */
    public boolean timeToSeeBusAndOnsite = false;
    /**
     * False while a notice is on screen, so the check loop does not reschedule itself.
     */
    boolean isChatNoticeLoop = true;
    /**
     * Cleared and refilled on each successful guide request.
     */
    private CopyOnWriteArrayList<UserGuideInfo> allUserGuideInfoList = new CopyOnWriteArrayList<>();
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private ArrayList<ValidLineInfo> validLineList = new ArrayList<>();
    /**
     * -1 means no ride could be chosen.
     */
    private int currentLineIndex = -1;
    /**
     * Saved as a comma-joined string under pref_read_chat_notice_message.
     */
    private List<String> readMesageList = new ArrayList<>();// 阅读聊天消息集合
    private boolean isRequestMyValidList = false;

    //判断是否定时请求车辆情况接口
    private boolean isLooperGetBusLocation() {
        // The cutoff uses today's server date joined with the line's HH:mm start or end text, not
        // the ride's own date.
        Date date = new Date(TimeUtil.getServerTime());
        String key = getLastBusLocationKey(validLineInfo);
        LineTripInfo lineTripInfo = lastLineBusInfoMap.get(key);
        boolean looper = true;
        String dateS = TimeUtil.dateFormatToString(date, "yyyy-MM-dd");

        // With no end time, the cutoff is start plus takeTime minutes plus one hour. Start "08:00"
        // with takeTime 45 stops polling after 09:45.
        if (TextUtils.isEmpty(validLineInfo.endTimeStr)) {
            long lineStartTime = TimeUtil.getDate(dateS + " " + (validLineInfo.startTimeStr) + ":00",
                    "yyyy-MM-dd HH:mm:ss").getTime();
            if (date.getTime() > lineStartTime + (long) (validLineInfo.takeTime) * 1000L * 60L + 3600000L) {
                looper = false;
            }
        } else {
            // With an end time of "09:30", polling stops after 10:30.
            long lineEndTime = TimeUtil.getDate(dateS + " " + validLineInfo.endTimeStr + ":00", "yyyy-MM-dd HH:mm:ss").getTime();

            if (date.getTime() > lineEndTime + 3600000L) {
                looper = false;
            }
        }

        if (lineTripInfo != null) {
            // Trip status 3 or 4 turns polling off whatever the clock says.
            if (lineTripInfo.carStatus == 3 || lineTripInfo.carStatus == 4) {
                looper = false;
            }
        }
        return looper;
    }

    // return true : 在发车前15分钟到行程结束后一小时内
    private boolean isShowBusSiteBtn(Date curDate) {
        LineTripInfo lineTripInfo = getLineTripInfo();
        // Trip status 3 or 4 closes the window at once.
        if (lineTripInfo != null && (lineTripInfo.carStatus == 3 || lineTripInfo.carStatus == 4)) {
            return false;
        } else {
            long startTime = validLineInfo.startTime.getTime();
            long currentTime = curDate.getTime();
            long startBufferTime = 15 * 60L * 1000L;
            long endBufferTime = 60 * 60L * 1000L;
            if (validLineInfo.endTime != null) {
                long endTime = validLineInfo.endTime.getTime();
                return currentTime >= startTime - startBufferTime && currentTime <= endTime + endBufferTime;
            } else {
                // Example without an end time: start 08:00 and takeTime 40 give a window from
                // 07:45 to 09:40.
                long takeTime = (long) (validLineInfo.takeTime * 60L * 1000L);
                return currentTime >= startTime - startBufferTime && currentTime <= startTime + takeTime + endBufferTime;
            }
        }
    }

    /**
     * Returns null until a socket reply has been stored for the current line's key. validLineInfo
     * must be non-null.
     */
    public ArrayList<CurrentGPSInfo> getCurrentGPSInfoList() {
        String key = getLastBusLocationKey(validLineInfo);
        return lastBusLocationMap.get(key);// 暂未异常处理
    }

    /**
     * Null until requestLineBusInfo has stored a trip for the current key.
     */
    public LineTripInfo getLineTripInfo() {
        String key = getLastBusLocationKey(validLineInfo);
        return lastLineBusInfoMap.get(key);
    }

    //车辆显示逻辑判断
    public void timeToShowBus(Date date) {
        // A line without a start time hides the bus control entirely.
        if (validLineInfo != null && validLineInfo.startTime != null) {
            if (isShowBusSiteBtn(date)) {
                // Setting this flag stops the title clock from calling here again and lets
                // handleToGetBusLocation post.
                beforeStartTimeOneHour = true;
                mView.busVisible();
                mView.busSelectTrue();
                // 判断跳转定位还是全览
                if (validLineInfo.lineType != 8) {
                    mView.mapMoveToOnSite();
                }
                // Removing pending polls before posting keeps a single polling chain even if this
                // runs more than once.
                handleToRemoveBusLocation();
                handleToGetBusLocation();
            } else {
                // Outside the window the bus control stays visible but unselected.
                mView.busVisible();
                mView.busSelectFalse();
            }
        } else {
            mView.busSetGone();
        }
    }

    public void changeBusStatus() {

        // Acts only when a trip is known, its status is neither 3 nor 4, and the first GPS point
        // has non-zero coordinates.
        LineTripInfo lineTripInfo = getLineTripInfo();
        if (validLineInfo != null && lineTripInfo != null) {
            if (lineTripInfo.carStatus != 3
                    && lineTripInfo.carStatus != 4) {
                ArrayList<CurrentGPSInfo> currentGPSInfoList = getCurrentGPSInfoList();
                if (currentGPSInfoList != null && currentGPSInfoList.size() > 0) {
                    CurrentGPSInfo currentGPSInfo = currentGPSInfoList.get(0);
                    if (currentGPSInfo != null && currentGPSInfo.lng != 0 && currentGPSInfo.lat != 0) {
                        timeToSeeBusAndOnsite = true;
                        mView.busVisible();
                        mView.busSelectTrue();
                        // 判断跳转定位还是全览
                        if (validLineInfo.lineType != 8) {
                            mView.mapMoveCamereToBusAndOnSite();
                        }
                    }
                }
            }
        }
    }

    //显示聊天消息
    public void showChatNotice(UserGuideInfo userGuideInfo) {
        // The fade-away is scheduled in milliseconds, so a fadeAway of 5 reposts after 5000 ms.
        // The loop pauses, and the id is recorded and saved at once so the notice is not shown
        // again after a restart.
        mView.chatNoticeSetText(userGuideInfo.text);
        mView.chatNoticeVisiblie();
        handler.sendEmptyMessageDelayed(HANDLER_CHAT_NOTICE_FADE_AWAY, userGuideInfo.fadeAway * 1000);
        isChatNoticeLoop = false;
        if (readMesageList != null) {
            readMesageList.add(userGuideInfo.id);
        }
        saveReadChatNoticeList();
    }

    //保存阅读的消息
    public void saveReadChatNoticeList() {
        // Writes ids as "a,b,c," with a trailing comma. initData's split(",") drops the trailing
        // empty piece when reading it back.
        if (readMesageList != null) {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < readMesageList.size(); i++) {
                stringBuffer.append(readMesageList.get(i)).append(",");
            }
            UserPrefManager.setPrefString("pref_read_chat_notice_message", stringBuffer.toString());
        }
    }

    /**
     * A user who is not logged in gets the no-login layout, but the socket is still opened below.
     */
    public void initData() {
        if (GApp.instance().getUserInfo() == null) {
            mView.showNoLoginLayout();
            mView.setTitle2Gone();
            mView.setTopButton(false);
        } else {
            mView.showLoadingLayout();
            UserCacheFromSDUtil.getCache("my.valid.list", new CacheFromSDUtil.CacheListener() {

                @Override
                public void onGetCache(String cacheText) {
                    // The cached list is shown only if its first ride has a start time that is
                    // today or later by the device clock. The ride nearest server time is then
                    // selected.
                    if (!StringUtil.isEmptyString(cacheText)) {
                        MyValidLineListParser p = new MyValidLineListParser();
                        p.parser(cacheText);
                        if (p.list != null && p.list.size() > 0) {
                            ValidLineInfo info = p.list.get(0);
                            Date currentDate = new Date();
                            if (info.startTime != null && (TimeUtil.isToday(info.startTime) || currentDate.before(info.startTime))) {
                                mView.showContentLayout();
                                validLineList = p.list;
                                currentLineIndex = getRightLineInfo(validLineList);
                                if (currentLineIndex >= 0) {
                                    validLineInfo = validLineList.get(currentLineIndex);
                                    mView.setData(validLineInfo, validLineList);
                                }
                            }
                        }
                    }
                }
            });
            //初始化阅读消息记录
            String read = UserPrefManager.getPrefString("pref_read_chat_notice_message", "");
            // Restores read notice ids so notices already shown are skipped.
            if (!TextUtils.isEmpty(read)) {
                String[] ss = read.split(",");
                for (int i = 0; i < ss.length; i++) {
                    readMesageList.add(ss[i]);
                }
            }
            // These run after the cache is read and refresh the rides and guide notices from the
            // server. The title clock starts one second later.
            requestMyValidLineList();
            requestUserGuide();
            handler.sendEmptyMessageDelayed(HANDLER_SET_TITLE_TIME, 1000);
        }
        // Closing before opening makes the new client start from a fresh connection.
        socketClient = new SocketClient();
        socketClient.close();
        socketClient.open();
        socketClient.setRespListener(new ISocketResponse() {
            @Override
            public void onSocketResponse(String requestMsgId, String respMsgId) {
                ArrayList<CurrentGPSInfo> currentGPSInfoList = BusLocationParser.onSocketResponse(requestMsgId, respMsgId);
                // Every reply is stored under the key of the line selected when it arrives.
                lastBusLocationMap.put(getLastBusLocationKey(validLineInfo), currentGPSInfoList);
                // 判断跳转定位还是全览
                if (validLineInfo.lineType != 8) {
                    // Only a reply with exactly one bus with non-zero coordinates sets the camera
                    // targets, boarding site first and then the bus.
                    if (currentGPSInfoList.size() == 1 && currentGPSInfoList.get(0).lat != 0.0 && currentGPSInfoList.get(0).lng != 0.0) {
                        List<LatLng> latLngList = new ArrayList<LatLng>();
                        latLngList.add(new LatLng(validLineInfo.onSiteLat, validLineInfo.onSiteLng));// 起始点
                        latLngList.add(new LatLng(currentGPSInfoList.get(0).lat, currentGPSInfoList.get(0).lng));
                        mView.mapSetTargetLatLngList(latLngList);
                    }
                }

            }

            @Override
            public void onSendFailure() {
            }
        });
    }

    public String getLastBusLocationKey(ValidLineInfo info) {
        // The line code and the ride's yyyy-MM-dd date are joined with no separator.
        return info.lineCode + TimeUtil.dateFormatToString(info.startTime, "yyyy-MM-dd");
    }

    /**
     * Picks the ride whose start is nearest to server time, past or future. At 10:00, rides at
     * 07:00 and 12:00 differ by 3 h and 2 h, so 12:00 wins. Ties keep the earlier index. Rides
     * without a start time are skipped, and -1 comes back if none has one.
     */
    private int getRightLineInfo(ArrayList<ValidLineInfo> list) {
        int index = -1;
        long currentTime = TimeUtil.getServerTime();
        for (int i = 0; i < list.size(); i++) {
            ValidLineInfo info = list.get(i);
            if (info.startTime != null) {
                if (index >= 0) {
                    long lastTime = Math.abs(list.get(index).startTime.getTime() - currentTime);
                    long newTime = Math.abs(info.startTime.getTime() - currentTime);
                    if (newTime < lastTime) {
                        index = i;
                    }
                } else {
                    index = i;
                }
            }

        }
        return index;
    }

    /**
     * Returns 0 when no ride matches, so the first ride is selected. The caller has already
     * checked that the list is non-empty.
     */
    private int getIndexByLineInfo(ArrayList<ValidLineInfo> validLineList, String lineCode) {
        for (int i = 0; i < validLineList.size(); i++) {
            ValidLineInfo validLineInfo = validLineList.get(i);
            if (lineCode.equals(validLineInfo.lineCode)) {
                return i;
            }
        }
        return 0;
    }

    public void handleToGetBusLocation() {
        // Polling starts here only after timeToShowBus has opened the bus window.
        if (beforeStartTimeOneHour) {
            handler.sendEmptyMessage(HANDLER_GET_BUS_STATUS);
        }
    }

    public void handleToRemoveBusLocation() {
        // Drops any pending poll, which ends the five-second loop until it is posted again.
        handler.removeMessages(HANDLER_GET_BUS_STATUS);
    }

    // 开启关闭长链接
    public void switchSocket(boolean isOpen) {
        if (socketClient != null) {
            if (isOpen) {
                // Opens only when the client is not already running, so repeated calls do not
                // reopen it.
                if (!socketClient.isRunable()) {
                    socketClient.open();
                }
            } else {
                socketClient.close();
            }
        }
    }

    public void handleToChatNotice() {
        // Starts notice checking through the fade-away path, which turns the loop back on, 10
        // seconds from now.
        handler.sendEmptyMessageDelayed(HANDLER_CHAT_NOTICE_FADE_AWAY, 10000);
    }

    public void handleToSetTime() {
        // Removing first keeps exactly one clock chain running.
        handler.removeMessages(HANDLER_SET_TITLE_TIME);
        handler.sendEmptyMessageDelayed(HANDLER_SET_TITLE_TIME, 1000);
    }

    // 获取行程
    public void requestMyValidLineList() {
        // On success, a line code saved in preferences picks the ride by code, otherwise the ride
        // nearest the current time is chosen. The list is cached only when a ride was picked.
        isRequestMyValidList = true;
        UrlHttpManager.getInstance().getMyValidLineList(new UrlHttpListener<String>() {

            @Override
            public void onSuccess(final ResultData resultData, final int taskId, int token) {
                isRequestMyValidList = false;
                mView.hideErrorTitleLayout();
                if (resultData.isSuccess()) {
                    MyValidLineListParser p = (MyValidLineListParser) resultData.inflater();
                    if (p.list != null && p.list.size() > 0) {
                        mView.showContentLayout();
                        validLineList = p.list;
                        String lineCode = PrefManager.getPrefString("pref_key_valid_line_info_line_code", "");
                        if (!"".equals(lineCode)) {
                            currentLineIndex = getIndexByLineInfo(validLineList, lineCode);
                        } else {
                            currentLineIndex = getRightLineInfo(validLineList);
                        }
                        if (currentLineIndex >= 0) {
                            validLineInfo = validLineList.get(currentLineIndex);
                            mView.setData(validLineInfo, validLineList);
                            UserCacheFromSDUtil.saveCache("my.valid.list", resultData.getDataStr());
                        }
                        mView.showHintDialog();
                    } else {
                        // An empty server list also deletes the cached list, so the next start
                        // does not show stale rides.
                        UserCacheFromSDUtil.deleteCache("my.valid.list");
                        mView.showNoDataLayout();
                        mView.setTopButton(false);
                    }

                } else {//错误
                    // If rides are already on screen, the error shows as a banner over them.
                    // Otherwise the full error layout replaces the content.
                    if (validLineList != null && validLineList.size() > 0) {
                        mView.showContentLayout();
                        mView.setErrorTitleLayout("乘车信息更新失败，请重试", resultData.code + "");
                    } else {
                        mView.showErrorLayout("乘车信息更新失败，请重试(" + resultData.code + ")");
                    }
                }
                // The preferred line code is cleared after every response, success or failure, so
                // it is used for one refresh only.
                PrefManager.setPrefString("pref_key_valid_line_info_line_code", "");
            }

            @Override
            public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
                PrefManager.setPrefString("pref_key_valid_line_info_line_code", "");
                isRequestMyValidList = false;
                if (validLineList != null && validLineList.size() > 0) {
                    mView.showContentLayout();
                    mView.setErrorTitleLayout("乘车信息更新失败，请重试", responseCode + "");
                } else {
                    mView.showErrorLayout("乘车信息更新失败，请重试(" + responseCode + ")");
                }
            }
        }, 11);
    }

    /**
     * Stores the trip under the current key. Status 2 with a valid position moves the camera, or
     * shows the full route for line type 8. Status 3 or 4 selects the bus and shows the full
     * route.
     */
    public void requestLineBusInfo() {
        if (validLineInfo != null) {
            UrlHttpManager.getInstance().getLineTrip(new UrlHttpListener<String>() {

                @Override
                public void onSuccess(final ResultData resultData, final int taskId, int token) {
                    if (resultData.isSuccess()) {
                        LineTripParser p = (LineTripParser) resultData.inflater();
                        LineTripInfo currentLineTripInfo = p.tripInfo;
                        if (currentLineTripInfo != null) {
                            lastLineBusInfoMap.put(getLastBusLocationKey(validLineInfo), currentLineTripInfo);
                            if (currentLineTripInfo.carStatus == 2) {
                                if (currentLineTripInfo.lat != 0.0 && currentLineTripInfo.lng != 0.0) {// 仅当车辆在路上且位置有效时
                                    if (validLineInfo.lineType == 8) {
                                        mView.mapShowFullRouteView();
                                    } else {
                                        mView.mapMoveCamereToBusAndOnSite();
                                    }
                                }
                            } else if (currentLineTripInfo.carStatus == 3 || currentLineTripInfo.carStatus == 4) {
                                mView.busVisible();
                                mView.busSelectTrue();
                                mView.mapShowFullRouteView();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {

                }
            }, validLineInfo.lineId, validLineInfo.lineCode, TimeUtil.dateFormatToString(validLineInfo.startTime, "yyyy-MM-dd"), 11);
        }
    }

    /**
     * Retries every 3 seconds on failure or an unsuccessful reply, until removeLastLoopGetPathList
     * cancels it.
     */
    public void requestLinePathData() {
        UrlHttpManager.getInstance().getLinePath(new UrlHttpListener<String>() {
            @Override
            public void onSuccess(ResultData resultData, final int taskId, int token) {
                if (resultData.isSuccess()) {
                    if (resultData.getExtraObj() != null && resultData.getExtraObj() instanceof String) {
                        String requestLineCode = (String) resultData.getExtraObj();
                        OnAndOffSiteListParser p = (OnAndOffSiteListParser) resultData.inflater();
                        // A reply for a line other than the one now selected is cached but not
                        // drawn.
                        if (validLineInfo != null && requestLineCode.equals(validLineInfo.lineCode))// 如果和当前lineCode一致则更新ui
                        {
                            mView.siteListAdapteInit(p);
                            mView.mapInit(p);
                        }
                        // The path is cached per line under "pref.line.path.json" plus the line
                        // code.
                        CacheFromSDUtil.saveCache("pref.line.path.json" + requestLineCode, resultData.getDataStr());
                    }
                } else {
                    handler.sendEmptyMessageDelayed(HANDLER_GET_PATH_LIST, 3000);
                }
            }

            @Override
            public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
                handler.sendEmptyMessageDelayed(HANDLER_GET_PATH_LIST, 3000);
            }
        }, validLineInfo.lineCode, validLineInfo.lineCode, 11, "get_line_path");
    }

    //请求在线聊天接口
    public void requestUserGuide() {

        // On success the notice list is replaced. The check loop restarts one second later only if
        // notices came back. On failure the old list stays.
        UrlHttpManager.getInstance().getMemberUserGuide(new UrlHttpListener<String>() {

            @Override
            public void onSuccess(ResultData resultData, int taskId, int token) {

                if (resultData.isSuccess()) {
                    UserGuideParser userGuideParser = (UserGuideParser) resultData.inflater();
                    allUserGuideInfoList.clear();
                    if (userGuideParser.userGuideInfoList != null && userGuideParser.userGuideInfoList.size() > 0) {
                        allUserGuideInfoList.addAll(userGuideParser.userGuideInfoList);
                        handler.removeMessages(HANDLER_CHAT_NOTICE);
                        handler.sendEmptyMessageDelayed(HANDLER_CHAT_NOTICE, 1000);
                    }
                }
            }

            @Override
            public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {

            }
        }, 1, 11);
    }

    /**
     * Reports the user's last known position together with the line id. The reply comes back
     * through the socket listener set in initData, which updates the GPS map.
     */
    public void requestCurrentBusGPS() {// 向数据底层请求对应车辆信息
        if (socketClient.isRunable()) {
            socketClient.send(socketClient.getReportGpsMsg(validLineInfo.lineId, MyLocationManager.getInstance().getLastKnowLatLng().latitude, MyLocationManager.getInstance().getLastKnowLatLng().longitude));
        }
    }

    /**
     * Loads extra page content for the current line and ride date and passes it to the view only
     * when the reply succeeds.
     */
    public void requestExtraPage() {
        UrlHttpManager.getInstance().getPageDetailItem(new UrlHttpListener<String>() {
            @Override
            public void onSuccess(ResultData resultData, final int taskId, int token) {
                PageDetailParser pageDetailParser = (PageDetailParser) resultData.inflater();
                if (resultData.isSuccess()) {
                    mView.configViewInit(pageDetailParser);
                }
            }

            @Override
            public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
            }

        }, 3, validLineInfo.lineCode, TimeUtil.dateFormatToString(validLineInfo.startTime, "yyyy-MM-dd"), 11);
    }

    public void onDestroy() {
        // Removing every message ends all the loops, including the clock, the bus poll, the notice
        // check and the path retry.
        handler.removeCallbacksAndMessages(null);
        socketClient.close();
    }

    public void setValidLineInfo(ValidLineInfo validLineInfo) {
        this.validLineInfo = validLineInfo;
    }

    public void setValidLineList(ArrayList<ValidLineInfo> validLineList) {
        this.validLineList = validLineList;
    }

    // 请求所有的可用车票
    public void requestGetCurrentTickets() {
        // On success the local ticket table is cleared and then refilled, so it mirrors the latest
        // server list.
        if (GApp.instance().getUserInfo() != null) {
            UrlHttpManager.getInstance().getCurrentTicket(new UrlHttpListener<String>() {

                @Override
                public void onSuccess(final ResultData resultData, final int taskId, int token) {
                    if (resultData.isSuccess()) {
                        MyTicketListParser p = (MyTicketListParser) resultData.inflater();
                        TicketInfoDB.clearTable();
                        TicketInfoDB.saveTicketList(p.ticketList);
                    }
                }

                @Override
                public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
                }
            }, 11);
        }
    }

    public void removeLastLoopGetPathList() {
        handler.removeMessages(HANDLER_GET_PATH_LIST);
        // Cancels both the pending retry and any request in flight under the "get_line_path" tag
        // used by requestLinePathData.
        UrlHttpManager.getInstance().cancelByTag("get_line_path");
    }
}
