/*
 * A refund screen for one order that lets the user pick which of the order's sub-orders to give
 * back, quotes the refund amount, and then submits the refund. When orderInfo.mainLineType is 1,
 * it works per day: the user taps bought dates in a calendar, and each tap changes selectList.
 * Otherwise it works per count: a stepper sets ticketCount, and the first ticketCount entries of
 * subOrderList are refunded. Each change triggers an amount request. Dates the server reports as
 * not refundable are dropped from selectList, and a new quote follows. Submission goes through a
 * confirmation dialog, and its reply comes back to this activity's own onSuccess/onFailure under
 * TOKEN_REFUND_ORDER.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.common.data.PrefManager;
import com.galnero.common.utils.LogUtil;
import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.LineInfo;
import com.galnero.entity.MyOrderDetailInfo;
import com.galnero.entity.RefundAmountInfo;
import com.galnero.event.RefreshPayStateChangeEvent;
import com.galnero.methods.Tag;
import com.galnero.methods.compator.MyOrderCalendarCompator;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.RefundAmountParser;
import com.galnero.network.parser.RefundTicketParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.adapter.RefondTicketAdapter;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.dialog.CustomDialog;
import com.galnero.ui.view.calendar.month.CalendarPickerView;
import com.galnero.utils.DoubleAgent;
import com.galnero.utils.StringUtil;
import com.galnero.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Description : 退票/单天退票
 */
@Tag(getTagName = "RefundTicketActivity")
public class RefundTicketActivity extends SecondaryActivity implements View.OnClickListener, RefondTicketAdapter.OnShowDateListener, RefondTicketAdapter.onDelDateListener {

    public static final String TAG = RefundTicketActivity.class.getName();
    /**
     * Token for the final refund submission, used to pick that reply out in the activity-level
     * onSuccess and onFailure.
     */
    private static final int TOKEN_REFUND_ORDER = 4;
    private int selectDayCount = 0;
    /**
     * Sent with every amount request and compared in that request's callbacks. showDate increments
     * it, so a reply to an older request carries a stale value and is ignored. For example, a
     * request goes out with 1000, a tap raises the field to 1001, and the late reply with 1000 is
     * dropped. Being static, its value carries over between instances of this activity.
     */
    private static int REFUND_AMOUNT_TOKEN = 1000;
    /**
     * Debounce delay in milliseconds before the handler's message 1 fires after a date tap.
     */
    private static final long INTERVAL_TIME =1000;
    private long startClickTime=0;
    private CalendarPickerView calendar;
    /**
     * Spinner rotation, built in initAnim and started on couponLoadingProgress in findView.
     */
    private RotateAnimation ra;
    /**
     * Taken from the "order_info" extra. Almost every method dereferences it without a null check,
     * so the activity must be started with it, as startThisActivity does.
     */
    private MyOrderDetailInfo.OrderInfo orderInfo;
    private RelativeLayout rlTicketCount;
    private View topView;
    private LinearLayout llDateTop;
    private TextView ivCountDel,ivCountAdd,tvCount1,tvTicket1,tvOnSite,tvOffSite,tvTime;
    private LinearLayout ll;
    private int totalCount;//总共多少趟
    private String intentOrderNumber;
    private TextView tvDay;

    private FrameLayout flDetail;

    private String mileage;
    private SimpleDateFormat sdf2;
    private RefondTicketAdapter dayTicketAdapter;
    private View topRightView;
    private FrameLayout flFeedBack;
    private ArrayList<LineInfo> lineList;
    private Intent orderIntent;
    private long serverTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The top-right bar shows only the feedback button; share is hidden, and feedback clicks
        // go to onClick.
        topRightView = View.inflate(this, R.layout.include_top_right_view, null);
        flFeedBack = (FrameLayout) topRightView.findViewById(R.id.flFeedBack);
        topRightView.findViewById(R.id.flShare).setVisibility(View.GONE);
        flFeedBack.setVisibility(View.VISIBLE);
        flFeedBack.setOnClickListener(this);
        setTitleView("退票", null);
        // The content view must be set before findView, because findView looks up views in it.
        // orderInfo must be read before setViewData, which reads its fields.
        setContentView(R.layout.activity_refund_ticket);
        orderInfo = (MyOrderDetailInfo.OrderInfo) getIntent().getSerializableExtra("order_info");
        findView();
        setViewData();
    }

    private TextView tvRefundTicketHelp;
    private View llMoneyLayout, couponLoadingLayout;
    private View rlBottomBuyLayout;

    /**
     * Binds the content views and builds the calendar adapter. It also starts the loading spinner,
     * so couponLoadingLayout already animates whenever it is shown.
     */
    private void findView() {
        findHeadView();//头部

        tvRefundTicketHelp = (TextView) findViewById(R.id.tvRefundTicketHelp);
        tvDay = (TextView) findViewById(R.id.tvDay);
        llMoneyLayout = findViewById(R.id.llMoneyLayout);
        couponLoadingLayout = findViewById(R.id.couponLoadingLayout);
        calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
        flDetail = (FrameLayout) findViewById(R.id.flDetail);

        // The adapter is built from the calendar's own months, weekday format, today, decorators
        // and cells. That way, once setViewData installs it for per-day orders, it draws the same
        // calendar grid.
        dayTicketAdapter = new RefondTicketAdapter(RefundTicketActivity.this, calendar.months, calendar.weekdayNameFormat,
                calendar.today, calendar.decorators, calendar.cells);
        dayTicketAdapter.setHasMonney(true);
        // This activity is both tap listener and delete listener; taps arrive in showDate.
        dayTicketAdapter.setListener(this);
        dayTicketAdapter.setDelDateListener(this);
        ImageView couponLoadingProgress = (ImageView) findViewById(R.id.couponLoadingProgress);
        couponLoadingProgress.setClickable(true);
        initAnim();
        couponLoadingProgress.startAnimation(ra);

        rlBottomBuyLayout = findViewById(R.id.rlBottomBuyLayout);
        tvRefundMoney = (TextView) findViewById(R.id.tvRefundMoney);
        tvSubmitOrder = (TextView) findViewById(R.id.tvSubmitOrder);
        tvRefundHow = (TextView) findViewById(R.id.tvRefundHow);
        tvSubmitOrder.setOnClickListener(this);
    }

    /**
     * The station/time header is inflated on its own view because it is placed in one of two
     * spots: as the calendar's header in per-day mode, or inside flDetail in per-count mode.
     */
    private void findHeadView(){
        topView = View.inflate(RefundTicketActivity.this,R.layout.view_refund_ticket_top, null);
        rlTicketCount = (RelativeLayout) topView.findViewById(R.id.rlTicketCount);//ticket count 票的个数
        llDateTop = (LinearLayout) topView.findViewById(R.id.llDateTop);//date top 日期头

        ivCountDel = (TextView) topView.findViewById(R.id.ivCountDel);
        ivCountAdd = (TextView) topView.findViewById(R.id.ivCountAdd);
        tvCount1 = (TextView) topView.findViewById(R.id.tvCount1);
        tvTicket1 = (TextView) topView.findViewById(R.id.tvTicket1);
        ll = (LinearLayout) topView.findViewById(R.id.ll);
        tvOnSite = (TextView) topView.findViewById(R.id.tvOnSite);
        tvOffSite = (TextView) topView.findViewById(R.id.tvOffSite);
        tvTime = (TextView) topView.findViewById(R.id.tvTime);
        ivCountAdd.setOnClickListener(this);
        ivCountDel.setOnClickListener(this);
    }

    /**
     * Limits the calendar to the range minDate to maxDate with single selection, and preselects
     * selectDate.
     */
    private void setDate(Date minDate, Date maxDate, Date selectDate) {
        calendar.init(minDate, maxDate)
                .inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(selectDate);
    }

    private void setViewData() {
        tvOnSite.setText(orderInfo.onSiteName);
        tvOffSite.setText(orderInfo.offSiteName);

        try {
            // Keeps the first five characters, so "08:30:00" becomes "08:30". A null or shorter
            // value throws and shows "error time" instead.
            tvTime.setText(orderInfo.startTime.substring(0, 5));
        } catch (Exception e) {
            e.printStackTrace();
            tvTime.setText("error time");
        }

        // preSaleFlag 1 also selects the group-buy wording in the confirmation dialogs and the
        // other rules page in onClick.
        if (orderInfo.preSaleFlag == 1) {
            tvRefundTicketHelp.setText("拼团购票，退票规则");
        } else {
            tvRefundTicketHelp.setText("购票，退票规则");
        }

        tvRefundTicketHelp.getPaint().setAntiAlias(true);
        tvRefundTicketHelp.setOnClickListener(this);//点击进入退票规则

        if (orderInfo.mainLineType == 1) {//按天退票
            tvRefundHow.setText("点击已购日期可自动计算退票金额");
            rlTicketCount.setVisibility(View.GONE);
            ll.setVisibility(View.VISIBLE);
            //日历数据排序
            MyOrderCalendarCompator compator = new MyOrderCalendarCompator();
            // Sorts subOrderList in place. The calendar range below takes its first and last
            // entries as bounds. In per-count mode the list is used in its received order.
            Collections.sort(orderInfo.subOrderList, compator);
            // With no sub-orders, the calendar is never initialised and neither the header nor the
            // adapter is attached.
            if (orderInfo.subOrderList.size() > 0) {
                //开始日期
                Date firstDate = TimeUtil.converToDate(orderInfo.subOrderList.get(0).startDate, "yyyy-MM-dd");
                Date lastDate;
                //只购买了一天时，结束日期取开始日期后一小时
                if (orderInfo.subOrderList.size() == 1) {


                    // firstDate is parsed from a date-only pattern, so it falls at 00:00. The end
                    // then becomes 01:00 on the same day, which gives the range a non-zero span
                    // for a single bought day.
                    lastDate = new Date(firstDate.getYear(), firstDate.getMonth(),
                            firstDate.getDate(), firstDate.getHours() + 1, firstDate.getMinutes());
                } else {
                    //结束日期
                    lastDate = TimeUtil.converToDate(orderInfo.subOrderList.get(orderInfo.subOrderList.size() - 1).startDate, "yyyy-MM-dd");
                }
                // The preselected date is one millisecond after firstDate, so it lies inside the
                // range just set.
                setDate(firstDate, lastDate, new Date(firstDate.getTime() + 1));
                calendar.addHeaderView(topView);
                calendar.setAdapter(dayTicketAdapter);
                // The adapter gets the sorted sub-orders so it knows which days were bought.
                dayTicketAdapter.setScheduleList(orderInfo.subOrderList);
                dayTicketAdapter.notifyDataSetChanged();
            }
        }
        else {//按趟退票
            ll.setVisibility(View.GONE);
            rlTicketCount.setVisibility(View.VISIBLE);
            tvTicket1.setText("选择退票数量");
            flDetail.removeAllViews();
            // In per-count mode the header fills flDetail instead of heading the calendar.
            flDetail.addView(topView, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT);//topView是站点和时间这几个控件

            // ticketCount starts at 0, so the stepper shows 0 and no quote is requested until the
            // user taps add.
            tvCount1.setText(ticketCount + "");
            // With nothing left to refund, the stepper and submit button are disabled.
            if (orderInfo.subOrderList.size() == 0) {
                ToastUtil.showShort("已经没有可退的票");
                ivCountDel.setEnabled(false);//禁止点击
                ivCountAdd.setEnabled(false);//禁止点击
                tvSubmitOrder.setEnabled(false);//禁止点击
            }

            if (orderInfo.subOrderList.size() > 0) {
                // Shows the first sub-order's date together with the order start time.
                tvTime.setText(orderInfo.subOrderList.get(0).startDate + " " + orderInfo.startTime);
            }
            tvRefundHow.setText("选择退票数量可自动计算退票金额");
        }
    }

    //删除不能退的日期
    public void delCannotRefult(List<RefundAmountInfo.RefundFailInfo> list) {
        if (list != null && list.size() != 0) {
            List<String> templist = new ArrayList<>();
            for (RefundAmountInfo.RefundFailInfo refundFailInfo : list) {
                templist.add(refundFailInfo.startDate);
                for (int i = 0; i < selectList.size(); i++) {
                    MyOrderDetailInfo.SubOrder order = selectList.get(i);
                    if (refundFailInfo.startDate.equals(order.startDate)) {
                        selectList.remove(order);
                    }
                }
            }
            dayTicketAdapter.setRefundList(templist);
            dayTicketAdapter.notifyDataSetChanged();

            // Posted with no delay, so the re-quote runs on a later pass of the main loop rather
            // than inside the current network callback.
            mHandler.sendEmptyMessageDelayed(1,0);
        }
    }

    //按趟退票的金额
    private void requestGetRefundSubAmount(String orderSubNumber){
        showProgressDialog("请稍后..");
        UrlHttpManager.getInstance().getRefundSubAmount(new UrlHttpListener<String>() {
            @Override
            public void onSuccess(ResultData resultData, int taskId, int token) {
                dismissDialog();
                if (REFUND_AMOUNT_TOKEN == token) {
                    if (resultData.isSuccess()) {
                        RefundAmountParser rap = (RefundAmountParser) resultData.inflater();
                        double refundAmount = rap.info.refundAmount;
                        mathBuyMoneyStr(refundAmount);
                    } else {
                        // On a server error the body is parsed only for its message, and the
                        // amount shown becomes zero.
                        String json = resultData.getDataStr();
                        RefundAmountParser rap = new RefundAmountParser();
                        rap.parser(json);
                        ToastUtil.showShort(rap.msg);
                        mathBuyMoneyStr(0);
                    }
                    // Both outcomes end loading and re-enable submit, which showDate may have
                    // disabled.
                    llMoneyLayout.setVisibility(View.VISIBLE);
                    couponLoadingLayout.setVisibility(View.GONE);
                    tvSubmitOrder.setEnabled(true);
                }
            }

            @Override
            public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
                dismissDialog();
                if (token == REFUND_AMOUNT_TOKEN) {
                    ToastUtil.showShort("金额获取失败!请检查网络");
                    llMoneyLayout.setVisibility(View.VISIBLE);
                    couponLoadingLayout.setVisibility(View.GONE);
                    tvSubmitOrder.setEnabled(true);
                }
            }
        }, orderInfo.orderNumber, orderSubNumber, REFUND_AMOUNT_TOKEN);
    }

    /**
     * Per-day quote for comma-joined start dates. No progress dialog is shown, since showDate
     * already swapped the amount area for the loading layout.
     */
    private void requestGetRefundAmount(String dateStrs){
        UrlHttpManager.getInstance().getRefundAmount(new UrlHttpListener<String>() {
            @Override
            public void onSuccess(ResultData resultData, int taskId, int token) {
                if (REFUND_AMOUNT_TOKEN == token) {
                    if (resultData.isSuccess()) {
                        RefundAmountParser rap = (RefundAmountParser) resultData.inflater();
                        //获取退款金额
                        double refundAmount = rap.info.refundAmount;
                        mathBuyMoneyStr(refundAmount);

                        //不能退的日期
                        List<RefundAmountInfo.RefundFailInfo> list = rap.info.failInfoList;
                        // Success can still carry failed dates; they are removed and a new quote
                        // follows through delCannotRefult.
                        delCannotRefult(list);
                    } else {
                        // These two codes are read as replies that carry failInfoList. Any other
                        // code only shows the message with the code in brackets.
                        if (resultData.code == 10020126 || resultData.code == 10020135){//有不能退的日期
                            String json = resultData.getDataStr();
                            RefundAmountParser rap = new RefundAmountParser();
                            rap.parser(json);
                            ToastUtil.showShort(rap.msg);
                            List<RefundAmountInfo.RefundFailInfo> list = rap.info.failInfoList;
                            delCannotRefult(list);
                        }else {
                            ToastUtil.showShort(resultData.getMsg() + "[" + resultData.code + "]");
                        }
                    }
                    llMoneyLayout.setVisibility(View.VISIBLE);
                    couponLoadingLayout.setVisibility(View.GONE);
                    tvSubmitOrder.setEnabled(true);
                }
            }

            @Override
            public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
                if (token == REFUND_AMOUNT_TOKEN) {
                    ToastUtil.showShort("金额获取失败!请检查网络");
                    // On a network failure every selected date is turned into a failure entry.
                    // delCannotRefult then empties selectList and marks all those dates, and
                    // message 1 finds the selection empty and shows zero.
                    List<RefundAmountInfo.RefundFailInfo> list = new ArrayList<>();
                    for (MyOrderDetailInfo.SubOrder element : selectList) {
                        RefundAmountInfo.RefundFailInfo refundFailInfo =
                                new RefundAmountInfo().new RefundFailInfo();
                        refundFailInfo.startDate = element.startDate;
                        list.add(refundFailInfo);
                    }
                    delCannotRefult(list);
                    llMoneyLayout.setVisibility(View.VISIBLE);
                    couponLoadingLayout.setVisibility(View.GONE);
                    tvSubmitOrder.setEnabled(true);
                }
            }
        }, orderInfo.orderNumber, dateStrs, REFUND_AMOUNT_TOKEN);
    }

    private TextView tvRefundMoney, tvSubmitOrder, tvRefundHow;

    /**
     * Sub-orders chosen in per-day mode. showDate toggles entries, delCannotRefult prunes them,
     * and the handler and requestRefundTicket join their start dates.
     */
    List<MyOrderDetailInfo.SubOrder> selectList = new ArrayList<>();


    /**
     * Handles message 1, the debounced quote. Selected dates d1 and d2 are joined as "d1,d2" and
     * sent to requestGetRefundAmount. An empty selection sends nothing, ends loading and shows
     * zero.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (selectList.size() > 0) {
                        StringBuffer dateBuffer = new StringBuffer();
                        for (int i = 0; i < selectList.size(); i++) {
                            dateBuffer.append(selectList.get(i).startDate).append(",");
                        }
                        if (dateBuffer.length() > 0) {
                            dateBuffer.deleteCharAt(dateBuffer.length() - 1);
                            LogUtil.show("len handle date=" + dateBuffer.toString());
                            requestGetRefundAmount(dateBuffer.toString());
                        }
                    } else {
                        llMoneyLayout.setVisibility(View.VISIBLE);
                        couponLoadingLayout.setVisibility(View.GONE);
                        mathBuyMoneyStr(0);
                    }
            }
        }
    };

    /**
     * Callback for submitRefundOrder and submitRefundSubOrder, both of which pass this activity as
     * listener.
     */
    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        dismissDialog();
        switch (token) {
            case TOKEN_REFUND_ORDER: {
                dismissDialog();
                if (resultData.isSuccess()) {
                    ToastUtil.showShort("退票成功");
                    RefreshPayStateChangeEvent refreshPayStateChangeEvent = new RefreshPayStateChangeEvent();
                    refreshPayStateChangeEvent.isRefundTicket = true;
                    // Posts a refund event with isRefundTicket set so subscribers can refresh,
                    // then returns RESULT_OK to the caller of startThisActivity.
                    EventBus.getDefault().post(refreshPayStateChangeEvent);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // For this code, the reply may hold a new amount and failed dates. Those dates
                    // are removed from selectList, which also triggers a re-quote, and a
                    // confirmation dialog offers to resubmit the remaining dates.
                    if (resultData.code == 10020126) {
                        String json = resultData.getDataStr();
                        RefundTicketParser rtp = new RefundTicketParser();
                        rtp.parser(json);
                        if (rtp != null) {
                            if (!TextUtils.isEmpty(rtp.refundAmount)) {
                                double refundAmount = DoubleAgent.parseDouble(rtp.refundAmount);
                                mathBuyMoneyStr(refundAmount);
                            }
                            //找到对应的日期
                            List<RefundAmountInfo.RefundFailInfo> failInfoList = rtp.failInfoList;
                            delCannotRefult(failInfoList);

                            CustomDialog.showDialog(RefundTicketActivity.this,
                                    orderInfo.preSaleFlag == 1 ? "您确定要放弃当前的拼团车票吗？" : "确认退票吗?", rtp.msg,
                                    "放弃", "退票", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            // 放弃

                                            arg0.dismiss();
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            // 退票
                                            requestRefundTicket(orderInfo.orderNumber, "");
                                            arg0.dismiss();
                                        }
                                    });
                        }
                    }
                    else {
                        // Any other error code only shows the parsed message; the selection is
                        // kept.
                        String json = resultData.getDataStr();
                        RefundTicketParser rtp = new RefundTicketParser();
                        rtp.parser(json);
                        ToastUtil.showShort(rtp.msg);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
        // A transport failure only shows a toast; the selection and amount stay as they were, so
        // the user can submit again.
        dismissDialog();
        switch (token) {
            case TOKEN_REFUND_ORDER: {
                dismissDialog();
                ToastUtil.showShort("退款失败!请检查网络");
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onRetryClick() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tvSubmitOrder: {//提交退票

                // Per-day submission needs at least one selected date and goes through a
                // confirmation view first.
                if (orderInfo.mainLineType == 1) {//按天退票
                    if (selectList.size() == 0) {
                        ToastUtil.showShort("请选择至少一个日期");
                    }
                    else {
                        View refundTicketView = View.inflate(this, R.layout.view_confirm_refund_ticket,
                                null);//确定退票的界面
                        CustomDialog.showOtherViewDialog(this, null, refundTicketView, "继续退票", "取消",
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //继续退票
                                requestRefundTicket(orderInfo.orderNumber, "");
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //取消
                                dialog.dismiss();
                            }
                        });
                    }
                }
                else {
                    // Per-count submission needs a count above zero; confirming refunds the first
                    // ticketCount sub-orders.
                    if (ticketCount == 0) {
                        ToastUtil.showShort("请至少选择一张");
                    }
                    else {
                        CustomDialog.showDialog(this, "退票详情", orderInfo.preSaleFlag == 1 ? "您确定要放弃当前的拼团车票吗？" : "确认退票吗?", "退票", "放弃",
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                //要退票
                                requestRefundSubTicket(orderInfo.orderNumber, ticketCount, "");
                                arg0.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                //放弃
                                arg0.dismiss();
                            }
                        });
                    }
                }
                break;
            }
            case R.id.tvRefundTicketHelp: {//退票规则
                String refundUrl;
                // The rules page depends on preSaleFlag, matching the label set in setViewData.
                if (orderInfo.preSaleFlag == 1) {
                    refundUrl = "http://jump.transit.example/common/load?page=presale_refund_rules";
                } else {
                    refundUrl = "http://jump.transit.example/common/load?page=order.refund_rules";
                }
                WebViewActivity.startThisActivity(RefundTicketActivity.this, "购票，退票规则", refundUrl);
                break;
            }
            case R.id.ivCountDel: {
                // At zero the tap does nothing. Going down to zero shows a zero amount directly
                // and sends no request, because the number list stays empty.
                if (ticketCount != 0) {
                    ticketCount--;
                    tvCount1.setText(ticketCount + "");
                    if (orderInfo.mainLineType == 1) {
                        tvDay.setText("共" + ticketCount + "张");
                    }
                    if (ticketCount == 0) {
                        mathBuyMoneyStr(0);
                    }
                    //遍历
                    StringBuffer numberSb = new StringBuffer();
                    // Refunds always take sub-orders from the start of the list. For example,
                    // going from 3 to 2 sends the numbers of entries 0 and 1, joined with a comma.
                    for (int i = 0; i < ticketCount; i++) {
                        MyOrderDetailInfo.SubOrder order = orderInfo.subOrderList.get(i);
                        numberSb.append(order.subOrderNumber).append(",");
                    }

                    if (numberSb.length() > 0) {
                        numberSb.deleteCharAt(numberSb.length() - 1);
                        String numberString = numberSb.toString();
                        requestGetRefundSubAmount(numberString);
                    }

                }
                break;
            }
            case R.id.ivCountAdd: {
                // ticketCount is capped at the number of sub-orders, so get(i) below stays in
                // range.
                if (ticketCount == orderInfo.subOrderList.size()) {
                    ToastUtil.showShort("可退票数量已达上限");
                } else {
                    ticketCount++;
                    tvCount1.setText(ticketCount + "");
                    if (orderInfo.mainLineType == 1) {
                        tvDay.setText("共" + ticketCount + "张");
                    }
                    //遍历
                    StringBuffer numberSb = new StringBuffer();
                    // After an increment the count is at least 1, so a quote is always requested
                    // here.
                    for (int i = 0; i < ticketCount; i++) {
                        MyOrderDetailInfo.SubOrder order = orderInfo.subOrderList.get(i);
                        numberSb.append(order.subOrderNumber).append(",");
                    }

                    if (numberSb.length() > 0) {
                        numberSb.deleteCharAt(numberSb.length() - 1);
                        String numberString = numberSb.toString();
                        requestGetRefundSubAmount(numberString);
                    }

                }
                break;
            }

            case R.id.flFeedBack:{//反馈
                if (orderInfo != null) {
                    // The order number is appended so the feedback page knows which order it
                    // refers to.
                    String feedbackUrl = "http://jump.transit.example/common/load?page=suggest&feedback_scene=3&order_number=" +
                            orderInfo.orderNumber;
                    WebViewActivity.startThisActivity(this, "反馈", feedbackUrl);
                }
            }
            break;

            case R.id.tvInsurance:{
                String url = PrefManager.getPrefString("pref.key.page.jump.url3", "");
                // Opens the stored page only if it is non-empty and starts with "http:"; an
                // "https:" value does not pass this check.
                if (!TextUtils.isEmpty(url) && url.startsWith("http:")) {
                    WebViewActivity.startThisActivity(this, "", url);
                }
            }
            break;
        }
    }


    /**
     * Per-count selection, kept between 0 and subOrderList.size() by the stepper, and meaning the
     * first ticketCount sub-orders.
     */
    private int ticketCount = 0;

    /**
     * 按趟退票
     * @param orderNumber
     */
    private void requestRefundSubTicket(String orderNumber, int size,String refundReason){
        // Returns without a request if there are no sub-orders or size exceeds them. onClick only
        // calls it with ticketCount above zero, so the joined list is non-empty.
        if (orderInfo.subOrderList.size() == 0 || size > orderInfo.subOrderList.size()){
            return;
        }
        showProgressDialog("申请退票中..");
        StringBuffer numberSb = new StringBuffer();
        for (int i = 0; i < size; i++){
            MyOrderDetailInfo.SubOrder order = orderInfo.subOrderList.get(i);
            numberSb.append(order.subOrderNumber).append(",");
        }

        if (numberSb.length() > 0){
            numberSb.deleteCharAt(numberSb.length() - 1);
            String numberString = numberSb.toString();
            UrlHttpManager.getInstance().submitRefundSubOrder(this, orderNumber, numberString, refundReason,TOKEN_REFUND_ORDER);
        }
    }

    /**
     * Returns before showing the progress dialog when nothing is selected. Otherwise it joins
     * start dates the same way the handler does for quotes.
     */
    private void requestRefundTicket(String orderNumber, String refundReason) {
        if (selectList.size() == 0){
            return;
        }
        showProgressDialog("申请退票中..");
        StringBuffer dateSb = new StringBuffer();
        for (MyOrderDetailInfo.SubOrder subOrder:selectList){
            dateSb.append(subOrder.startDate).append(",");
        }

        if (dateSb.length() > 0){
            dateSb.deleteCharAt(dateSb.length() - 1);
            String dateString = dateSb.toString();
            UrlHttpManager.getInstance().submitRefundOrder(this, orderNumber, dateString, refundReason, TOKEN_REFUND_ORDER);
        }
    }

    /**
     * Shows the amount as formatted by getFormatCentPrice and refreshes the summary: a day count
     * from selectList in per-day mode, or a ticket count from ticketCount otherwise.
     */
    private void mathBuyMoneyStr(double totalMoney) {
        tvRefundMoney.setText(StringUtil.getFormatCentPrice(totalMoney));
        if (orderInfo.mainLineType == 1){
            tvDay.setText("共" + selectList.size() + "天");
        }else {
            tvDay.setText("共" + ticketCount + "张");
        }
    }

    private void initAnim() {

        // Turns the view about its own centre, one full turn per second at constant speed,
        // repeating until stopped.
        ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(1000);
        ra.setFillAfter(true);
        ra.setInterpolator(new LinearInterpolator());//不停顿
        ra.setRepeatCount(Animation.INFINITE);//设置动画循环次数为-1永远在循环

    }

    /**
     * Launches the screen for a result; the caller gets RESULT_OK for request once a refund
     * succeeds.
     */
    public static void startThisActivity(Activity activity, MyOrderDetailInfo.OrderInfo orderInfo, int request) {
        Intent refundIntent = new Intent(activity, RefundTicketActivity.class);
        refundIntent.putExtra("order_info", orderInfo);
        activity.startActivityForResult(refundIntent, request);
    }

    @Override
    public void showDate(MyOrderDetailInfo.SubOrder order) {
        REFUND_AMOUNT_TOKEN++;//使之前未返回的金额请求结果失效
        if (selectList.contains(order)) {
            selectList.remove(order);
        }
        else {
            selectList.add(order);
        }

        llMoneyLayout.setVisibility(View.GONE);
        couponLoadingLayout.setVisibility(View.VISIBLE);
        if (selectList.size() > 0) {
            tvSubmitOrder.setEnabled(false);
        } else {
            tvSubmitOrder.setEnabled(true);
        }
        //延迟计算金额，合并连续点击
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, INTERVAL_TIME);
    }
    @Override
    public void whichDate(MyOrderDetailInfo.SubOrder order) {
    }
}
