/*
 * Shows one booked trip passed in through the intent: its stations, time, distance, plate number,
 * a route map and an optional extra content page. onCreate reads the ValidLineInfo extra, and
 * initData fills the views. It then draws a route cached on storage and requests a fresh route and
 * the extra page. onResume asks for the evaluation status whenever daySize is positive. Network
 * results come back through onSuccess and onFailure, keyed by request token. Failed route loads
 * retry every three seconds through the handler while the device is online. currentEvaluateStatus,
 * set from the evaluation response, decides whether a tap on the ticket button opens the
 * evaluation web page or login.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galnero.GApp;
import com.galnero.R;
import com.galnero.common.data.CacheFromSDUtil;
import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.OnAndOffSiteInfo;
import com.galnero.entity.ValidLineInfo;
import com.galnero.methods.Tag;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.EvaluateDetailParser;
import com.galnero.network.parser.OnAndOffSiteListParser;
import com.galnero.network.parser.PageDetailParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.fragment.OnAndOffSiteFragment;
import com.galnero.ui.page.ExtraPage;
import com.galnero.utils.StringUtil;
import com.galnero.utils.ToastUtil;
import com.galnero.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * 我的行程详情
 */
@Tag(getTagName = "MyTripDetailActivity")
public class MyTripDetailActivity extends SecondaryActivity implements View.OnClickListener {

    /**未评价状态*/
    private static final int NOT_EVALUATE = 1;
    /**评价完成状态*/
    private static final int FINISH_EVALUATE = 2;

    // 协议
    private static final int REQUEST_TOKEN_GET_PAGE_DETAIL = 8;
    private static final int REQUEST_GET_EVALUATE_DETAIL = 9;
    /**
     * REQUEST_GET_LINE_PATH and FINISH_EVALUATE both have the value 2 without clashing, because
     * one is matched against network tokens and the other against evaluation status.
     */
    private static final int REQUEST_GET_LINE_PATH = 2;
    /**
     * This is a Handler message code, separate from the request tokens.
     */
    private static final int HANDLER_GET_LINE_PATH = 1;

    /**
     * Request code handed to LoginActivity; onActivityResult reloads the screen only when this
     * code comes back with RESULT_OK.
     */
    private static final int REQUEST_CODE_LOGIN = 1001;

    /**
     * Trip read from the "info" extra; when it is null, initData shows an error toast and finishes
     * the activity.
     */
    private ValidLineInfo validLineInfo;

    private OnAndOffSiteFragment onAndOffSiteFragment;

    private TextView tvOnSite;
    private TextView tvOffSite;
    private TextView tvTime;
    private TextView tvDesc;
    private TextView tvLineCard;

    private Button btnTicket;
    private FrameLayout flExtra;

    private ExtraPage extraPage;

    /**
     * Day count between server time and trip start, set in setData. Zero closes the screen, and
     * only positive values trigger the evaluation lookup in onResume and onRetryClick.
     */
    private int daySize;

    /**
     * 0 makes a button tap do nothing; NOT_EVALUATE or FINISH_EVALUATE, set from the evaluation
     * response, choose which evaluation page onClick opens.
     */
    private int currentEvaluateStatus = 0;

    /**
     * Runs the delayed route retry posted after a failed route request; the validLineInfo check
     * means a retry with no trip data sends no request.
     */
    private MyHandler handler = new MyHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_GET_LINE_PATH:
                    if (validLineInfo != null)
                        requestLinePathData();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleView("行程详情", null);
        setContentView(R.layout.activity_my_trip_detail);
        validLineInfo = (ValidLineInfo) getIntent().getSerializableExtra("info");
        findView();
        initData(validLineInfo);
    }

    private void findView() {
        onAndOffSiteFragment = (OnAndOffSiteFragment) getSupportFragmentManager().findFragmentById(R.id.onAndOffSiteFragment);
        tvOnSite = (TextView) findViewById(R.id.tvOnSite);
        tvOffSite = (TextView) findViewById(R.id.tvOffSite);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvDesc = (TextView) findViewById(R.id.tvDesc);
        tvLineCard = (TextView) findViewById(R.id.tvLineCard);
        btnTicket = (Button) findViewById(R.id.btnTicket);
        flExtra = (FrameLayout) findViewById(R.id.flExtra);
        btnTicket.setOnClickListener(this);
    }

    /**
     * Fills the synchronous fields first, then draws the cached route so the map has content while
     * the network request runs, then requests the fresh route and the extra page. Also runs again
     * on retry and after a successful login.
     */
    private void initData(final ValidLineInfo validLineInfo) {
        if(validLineInfo ==null) {
            ToastUtil.showShort("数据出错，请重试");
            finish();
        } else {
            showLoadingLayout();
            setData(validLineInfo);
            showContentLayout();
            // 设置路线
            onAndOffSiteFragment.showLoadingLayout();
            if(!StringUtil.isEmptyString(validLineInfo.lineCode)) {
                // The key is a fixed prefix plus the line code, the same key onSuccess saves
                // under, so each line keeps its own route JSON. The final true passed to
                // setPathData marks cached data, where the network path passes false.
                CacheFromSDUtil.getCache("pref.line.path.json" + validLineInfo.lineCode, new CacheFromSDUtil.CacheListener() {
                    @Override
                    public void onGetCache(String json) {
                        if(!StringUtil.isEmptyString(json)) {
                            OnAndOffSiteListParser p = new OnAndOffSiteListParser();
                            p.parser(json);
                            onAndOffSiteFragment.setOnOffSiteId(validLineInfo.onSiteId,validLineInfo.offSiteId);
                            onAndOffSiteFragment.setPathData(p.onAndOffList, p.pathList, p.isShowVirtualMap, true);
                            ArrayList<OnAndOffSiteInfo> list = onAndOffSiteFragment.getSiteList();
                            // Centers the map on the boarding station by matching its id; if no
                            // station matches, the camera stays where setPathData left it.
                            if(list!=null&&list.size()>0) {
                                for(OnAndOffSiteInfo info : list) {
                                    if(info.id == validLineInfo.onSiteId) {
                                        onAndOffSiteFragment.moveCameraToSite(info);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });
                // Sent even when a cached copy exists, so the stored route is replaced by the
                // server's current one.
                requestLinePathData();
            }
            requestExtraPage();
        }
    }

    /**
     * howManyDays compares server time against the trip's start time, and the result drives the
     * button's starting state here and the evaluation lookups elsewhere.
     */
    private void setData(ValidLineInfo validLineInfo) {
        Date startDate = validLineInfo.startTime;
        Date serverDate = new Date(TimeUtil.getServerTime());
        daySize = TimeUtil.howManyDays(serverDate, startDate);
        // A zero day count is treated as bad data and closes the screen. Positive counts leave the
        // button disabled with a loading label until the evaluation status arrives. Negative
        // counts keep it disabled with a hint to view the e-ticket on the day of travel.
        if (daySize == 0) {
            ToastUtil.showShort("数据出错 daySize=0");
            finish();
        } else {

            if (daySize > 0) {
                setBtnTicketUI(false, "加载中...");
            } else {
                setBtnTicketUI(false, "请在乘车当天查看电子票");
            }
            tvOnSite.setText(validLineInfo.onSiteName);
            tvOffSite.setText(validLineInfo.offSiteName);
            String date = TimeUtil.dateFormatToString(validLineInfo.startTime, "yyyy-MM-dd");
            // Line type 8 with a non-empty end time shows the date followed by a start-end range;
            // any other trip shows only the start time after the date.
            if (validLineInfo.lineType == 8 && !TextUtils.isEmpty(validLineInfo.endTimeStr)) {
                tvTime.setText(date + " " + validLineInfo.startTimeStr + "-" + validLineInfo.endTimeStr);
            } else {
                tvTime.setText(date + " " + validLineInfo.startTimeStr);
            }
            tvDesc.setText(StringUtil.formatKm(validLineInfo.distance) + "公里，" + "约" + StringUtil.getFormatTime("" + validLineInfo.takeTime));
            if(!TextUtils.isEmpty(validLineInfo.carNumber)) {
                tvLineCard.setText(validLineInfo.carNumber);
            } else {
                // Without a plate number the card view is hidden entirely rather than left blank.
                tvLineCard.setVisibility(View.GONE);
            }
        }
    }

    /**请求路线数据*/
    private void requestLinePathData() {
        UrlHttpManager.getInstance().getLinePath(this, validLineInfo.lineCode, null, REQUEST_GET_LINE_PATH);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so coming back from the evaluation web page refreshes the button
        // state.
        if(daySize>0) {
            requestEvaluateDetail(validLineInfo.ticketCode);
        }
        super.onResume();
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case REQUEST_GET_LINE_PATH:
                if (resultData.isSuccess()) {
                    OnAndOffSiteListParser p = (OnAndOffSiteListParser) resultData.inflater();
                    onAndOffSiteFragment.setOnOffSiteId(validLineInfo.onSiteId,validLineInfo.offSiteId);
                    onAndOffSiteFragment.setPathData(p.onAndOffList, p.pathList, p.isShowVirtualMap, false);
                    ArrayList<OnAndOffSiteInfo> list = onAndOffSiteFragment.getSiteList();
                    if(list!=null&&list.size()>0) {
                        for(OnAndOffSiteInfo info : list) {
                            if(info.id == validLineInfo.onSiteId) {
                                onAndOffSiteFragment.moveCameraToSite(info);
                                break;
                            }
                        }
                    }
                    // Stores the raw response under the key initData reads, so the next opening of
                    // this line starts from this route.
                    CacheFromSDUtil.saveCache("pref.line.path.json" + validLineInfo.lineCode, resultData.getDataStr());
                } else if (Utils.isNetworkConnected(this)) {
                    handler.sendEmptyMessageDelayed(HANDLER_GET_LINE_PATH, 3000);
                }
                break;
            case REQUEST_TOKEN_GET_PAGE_DETAIL:
                PageDetailParser pageParser = (PageDetailParser) resultData.inflater();
                // The extra page is built only when the response holds at least one item; flExtra
                // is cleared first so a reload replaces the old page rather than stacking another
                // one.
                if (resultData.isSuccess() && pageParser.pageDetailInfoList != null && pageParser.pageDetailInfoList.size() != 0) {
                    extraPage = new ExtraPage(this,pageParser.pageDetailInfoList,validLineInfo);
                    flExtra.removeAllViews();
                    flExtra.addView(extraPage.initView());
                    extraPage.initData();
                }
                break;
            case REQUEST_GET_EVALUATE_DETAIL:
                if (resultData.isSuccess()) {
                    EvaluateDetailParser parser = (EvaluateDetailParser) resultData.inflater();
                    // isOpenEvaluate 1 opens evaluation, and isEvaluated then picks one of the two
                    // clickable labels; 2 marks the ticket expired and disables the button. Any
                    // other value leaves the button as setData set it.
                    if (parser.isOpenEvaluate == 1) {
                        // 开放评价
                        if (parser.isEvaluated == NOT_EVALUATE) {
                            setBtnTicketUI(true, "行程已结束，点击评价");
                            currentEvaluateStatus = NOT_EVALUATE;
                        } else if (parser.isEvaluated == FINISH_EVALUATE) {
                            setBtnTicketUI(true, "已评价");
                            currentEvaluateStatus = FINISH_EVALUATE;
                        }
                    } else if (parser.isOpenEvaluate == 2) {
                        setBtnTicketUI(false, "电子票已过期");
                        currentEvaluateStatus = 0;
                    }
                } else {
                    // Shows the server message with its code in brackets, e.g. "msg[500]", then
                    // the error layout whose retry action calls onRetryClick.
                    ToastUtil.showShort(resultData.getMsg()+"["+resultData.code+"]");
                    showErrorLayout();
                }
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError e) {
        // Only route and evaluation failures are handled; a failed extra-page request just leaves
        // flExtra empty.
        switch (token) {
            case REQUEST_GET_LINE_PATH:
                if (Utils.isNetworkConnected(this)) {
                    handler.sendEmptyMessageDelayed(HANDLER_GET_LINE_PATH, 3000);
                }
                break;
            case REQUEST_GET_EVALUATE_DETAIL:
                ToastUtil.showShort("网络错误");
                showErrorLayout();
                break;
        }
    }

    @Override
    public void onRetryClick() {
        // initData never requests the evaluation status, so it is fetched here as well.
        initData(validLineInfo);
        //有评价状态走这里
        if(daySize>0) {
            requestEvaluateDetail(validLineInfo.ticketCode);
        }
    }

    /**点击了电子票按钮*/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTicket:
                if (validLineInfo != null) {
                    // Both states open the same evaluation page with the ticket code and main line
                    // type. The finished state appends a fragment that shows the submitted
                    // evaluation. With no logged-in user, login starts instead, and a successful
                    // login reloads the screen.
                    if (currentEvaluateStatus == NOT_EVALUATE) {
                        if(GApp.instance().getUserInfo() != null) {
                            String url = "http://app.example/common/load?webapp=evaluate" + "&ticket_code=" + validLineInfo.ticketCode + "&main_line_type=" + validLineInfo.mainLineType;
                            WebViewActivity.startThisActivity(this, "", url);
                        } else {
                            LoginActivity.startActivityForResult(this,REQUEST_CODE_LOGIN);
                        }
                    } else if (currentEvaluateStatus == FINISH_EVALUATE) {
                        if(GApp.instance().getUserInfo() != null) {
                            String url = "http://app.example/common/load?webapp=evaluate" + "&ticket_code="+validLineInfo.ticketCode + "&main_line_type=" + validLineInfo.mainLineType + "#!/page-show";
                            WebViewActivity.startThisActivity(this, "", url);
                        } else {
                            LoginActivity.startActivityForResult(this,REQUEST_CODE_LOGIN);
                        }
                    }
                }
                break;
        }
    }

    private void requestExtraPage() {
        // The response comes back in onSuccess under REQUEST_TOKEN_GET_PAGE_DETAIL.
        UrlHttpManager.getInstance().getPageDetailItem(this, 4, validLineInfo.lineCode, null, REQUEST_TOKEN_GET_PAGE_DETAIL);
    }

    public static void startThisActivity(Activity context, ValidLineInfo info) {
        Intent intent = new Intent(context, MyTripDetailActivity.class);
        // Stored under the same "info" key that onCreate reads back.
        intent.putExtra("info", info);
        context.startActivity(intent);
    }

    /**请求评价状态*/
    private void requestEvaluateDetail(String ticket) {
        // Skipped when no user is logged in, leaving the button in the state setData gave it.
        if (GApp.instance().getUserInfo() != null) {
            UrlHttpManager.getInstance().getEvaluateDetail(this, ticket, REQUEST_GET_EVALUATE_DETAIL);
        }
    }

    private void setBtnTicketUI(boolean isEnable, String content) {
        if (!isEnable) {
            btnTicket.setEnabled(false);
        } else {
            btnTicket.setEnabled(true);
        }
        btnTicket.setText(content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_LOGIN) {
            if(resultCode == RESULT_OK) {
                initData(validLineInfo);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(handler != null) {
            // Drops pending route retries so none fires after destruction; the field is then
            // cleared, and later code reaching handler would find it null.
            handler.removeMessages(HANDLER_GET_LINE_PATH);
            handler = null;
        }
    }

    static class MyHandler extends Handler {}
}
