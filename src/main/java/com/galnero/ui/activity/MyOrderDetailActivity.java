/*
 * Shows the details of one order and lets the user pay, cancel, refund, rebuy, share or give
 * feedback on it. onCreate reads the order number and launch flags, binds the views, then starts
 * the detail and share-coupon requests. Each response comes back to onSuccess or onFailure and is
 * routed by its token. A successful detail response stores orderInfo, and setData fills every view
 * from it, which can start a refund-list request. A RefreshPayStateChangeEvent on the EventBus,
 * including the one posted after a successful cancel, reloads the detail. isRefresh makes the back
 * key return RESULT_OK to the caller.
 */
package com.galnero.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnero.Global;
import com.galnero.R;
import com.galnero.common.ArithUtil;
import com.galnero.common.data.PrefManager;
import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.MyOrderDetailInfo;
import com.galnero.entity.RefundOrderInfo;
import com.galnero.event.RefreshPayStateChangeEvent;
import com.galnero.methods.Tag;
import com.galnero.methods.compator.MyOrderCalendarCompator;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.MyOrderDetailParser;
import com.galnero.network.parser.RefundListParser;
import com.galnero.network.parser.ResultData;
import com.galnero.network.parser.ShareDataParser;
import com.galnero.ui.adapter.OrderTicketAdapter;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.dialog.CallBackResultDialog;
import com.galnero.ui.dialog.CustomDialog;
import com.galnero.ui.dialog.GroupBusDialog;
import com.galnero.ui.dialog.ShareDialog;
import com.galnero.ui.page.RefundOrderView;
import com.galnero.ui.view.calendar.month.CalendarPickerView;
import com.galnero.utils.DoubleAgent;
import com.galnero.utils.StringUtil;
import com.galnero.utils.ToastUtil;
import com.galnero.utils.Utils;
import com.galnero.widget.SchemeIntent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 我的订单详情页
 */
@Tag(getTagName = "MyOrderDetailActivity")
public class MyOrderDetailActivity extends SecondaryActivity implements View.OnClickListener {

    /**
     * status : 0代表未支付,1代表支付成功,2代表已取消
     */
    public static final int ORDER_STATUS_NO_PAY = 0;
    /**
     * Values of orderInfo.status that setData and onClick act on; any other value leaves the
     * bottom buttons and status text as the layout defines them.
     */
    public static final int ORDER_STATUS_PAYED = 1;
    public static final int ORDER_STATUS_CANCEL = 2;
    /**
     * Intent extra key that carries the order number; startThisActivity writes it and onCreate
     * reads it.
     */
    private static final String ORDER_NUMBER = "order_number";

    /**
     * Compared with orderInfo.mainLineType; MAIN_LINE_WORK selects the per-day calendar view, the
     * rebuy button and the direct refund path, and any other type gets the single travel date.
     */
    public static final int MAIN_LINE_WORK = 1;
    public static final int MAIN_LINE_CITY = 2;
    public static final int MAIN_LINE_CITY_AROUND = 3;

    private FrameLayout flFeedBack;
    private FrameLayout flShare;
    private View topRightView;
    private FrameLayout flPayType;

    private UrlHttpManager httpManager;

    /**
     * Tracks whether the refund detail list is expanded; the rlRefundLayout click flips it and
     * swaps the arrow drawable to match.
     */
    private boolean isOpenRefundList = false;

    private View rlBottomBuyLayout;
    private ImageView ivShareCoupon;

    //head的对应view
    private LinearLayout llWorkDate;
    private View travelDateBottomLine;
    private LinearLayout llRefundDetail;
    private TextView tvOnSite;
    private TextView tvOffSite;
    private TextView tvTime;
    private TextView tvTotalMoney;
    private TextView tvCouponPrice;
    private TextView tvTotalCount;
    private TextView tvOrderDate;
    private TextView tvOrderNumber;
    private TextView tvOrderStatus;
    private TextView tvPayType;
    private TextView tvTravelStartDate;
    private TextView tvSubmitOrder;
    private TextView tvCancel;
    private TextView tvInsurance;
    private TextView tvInsurancePrice;
    private TextView tvRealMoney;
    private TextView tvMoney1;
    private TextView tvMemberTel;
    private TextView tvRefundTimes;
    private View llTravelInfo;
    private View rlRefundLayout;
    private View couponLayout;
    private TextView tvRefundDesc;
    private OrderTicketAdapter dayTicketAdapter;
    private CalendarPickerView calendar;
    private View llMember;
    private FrameLayout llInsurance;
    private LinearLayout llMemberDetail;
    private TextView tvGroup;
    private Drawable upArr;
    private Drawable bottomArr;
    /**
     * Stays null until a GET_REFUND_LIST response succeeds; null means "not loaded yet", which
     * makes the refund-row click start a request instead of toggling.
     */
    private List<RefundOrderInfo> refundOrderList;
    /**
     * Request tokens used by onSuccess and onFailure to tell responses apart, so their values must
     * stay distinct from each other and from REQUEST_CODE_SHARE_COUPON_TOKEN.
     */
    private final int MY_ORDER_DETAIL_TOKEN = 0;
    private final int CANCEL_ORDER = 2;
    private final int GET_REFUND_LIST = 9;
    private static final int GET_SHARE_TOKEN = 3;

    /**
     * Null until the first successful detail response; the cancel and feedback handlers check it
     * before use.
     */
    private MyOrderDetailInfo.OrderInfo orderInfo;
    private String intentOrderNumber;
    private ShareDialog shareDialog;
    private ShareDataParser shareDataParser;
    private String errorMsg;
    private String mileage;
    private int sharePlatformType;
    /**
     * Launch flag that, together with a non-empty errorMsg, makes checkIsBuySuccess show the
     * payment-failure dialog.
     */
    private boolean backToMain;
    private SchemeIntent orderIntent;
    /**
     * Set after a cancel succeeds or the refund screen returns RESULT_OK; onBackPressed then
     * reports RESULT_OK so the caller can refresh.
     */
    private boolean isRefresh = false;
    private static final int REQUEST_CODE_SHARE_COUPON_TOKEN = 10;
    private int payChannel = -1;
    /**
     * Request code for startActivityForResult, a separate channel from the network tokens, so
     * sharing the value 9 with GET_REFUND_LIST does not mix them.
     */
    private static final int REQUEST_CODE_REFUND_ORDER = 9;
    private static final int RESULT_LOGIN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_detail);
        // SchemeIntent wraps the launching intent, and the three extras are read through it; when
        // a flag is missing its default applies, false for back_to_main.
        orderIntent = new SchemeIntent(getIntent());
        intentOrderNumber = orderIntent.getStringExtra(ORDER_NUMBER);
        backToMain = orderIntent.getBooleanExtra("back_to_main", false);
        errorMsg = orderIntent.getStringExtra("error_msg");

        // Views must be bound before initData, because the failure dialog and the later network
        // callbacks write into them.
        findView();
        initData();
        // Registered here and unregistered in onDestroy, so onEvent runs only while this screen
        // exists.
        EventBus.getDefault().register(this);
    }

    private void findView() {
        httpManager = UrlHttpManager.getInstance();

        // The top-right bar shows the feedback button and hides the share button; both get this
        // activity as their click listener.
        topRightView = View.inflate(this, R.layout.include_top_right_view, null);
        flFeedBack = (FrameLayout) topRightView.findViewById(R.id.flFeedBack);
        flFeedBack.setVisibility(View.VISIBLE);
        flShare = (FrameLayout) topRightView.findViewById(R.id.flShare);
        flShare.setVisibility(View.GONE);
        flFeedBack.setVisibility(View.VISIBLE);
        flShare.setOnClickListener(this);
        setTitleView("订单详情", topRightView);

        // Must run before the code below, because tvInsurance, tvGroup and rlRefundLayout are
        // assigned there and are used further down in this method.
        findHeadView();

        upArr = getResources().getDrawable(R.drawable.setting_item_up_arr);
        bottomArr = getResources().getDrawable(R.drawable.my_order_detail_calendar_press);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to the
        // intrinsic minimum size; without them the arrows would draw with zero size.
        upArr.setBounds(0, 0, upArr.getMinimumWidth(), upArr.getMinimumHeight());
        bottomArr.setBounds(0, 0, bottomArr.getMinimumWidth(), bottomArr.getMinimumHeight());

        rlBottomBuyLayout = findViewById(R.id.rlBottomBuyLayout);
        tvSubmitOrder = (TextView) findViewById(R.id.tvSubmitOrder);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        llWorkDate = (LinearLayout) findViewById(R.id.llWorkDate);
        travelDateBottomLine = findViewById(R.id.travelDateBottomLine);
        ivShareCoupon = (ImageView) findViewById(R.id.ivShareCoupon);

        //取出保存的保险文案，有则显示
        String insuranceStr = PrefManager.getPrefString("pref.key.page.jump3", null);
        // The insurance link text comes from a stored preference; an empty or missing value hides
        // the link.
        if (!TextUtils.isEmpty(insuranceStr)) {
            tvInsurance.setVisibility(View.VISIBLE);
            tvInsurance.setText(insuranceStr);
        } else {
            tvInsurance.setVisibility(View.GONE);
        }

        //日历
        calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
        calendar.setInnerType(true);
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.MONTH, 1);
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.MONTH, -1);
        // The adapter is built on the calendar's own month, cell and decorator lists, so it
        // renders the same data the calendar computes in init.
        dayTicketAdapter = new OrderTicketAdapter(this, calendar.months, calendar.weekdayNameFormat, calendar.today, calendar.decorators, calendar.cells);

        //添加点击事件
        tvCancel.setOnClickListener(this);
        tvSubmitOrder.setOnClickListener(this);
        rlRefundLayout.setOnClickListener(this);
        tvInsurance.setOnClickListener(this);
        tvGroup.setOnClickListener(this);
        flFeedBack.setOnClickListener(this);
        ivShareCoupon.setOnClickListener(this);
    }

    /**
     * Binds the views of the order header container; findView calls it before it touches any of
     * these fields.
     */
    private void findHeadView() {
        View topView = findViewById(R.id.orderContentLayout);
        llTravelInfo = topView.findViewById(R.id.llTravelInfo);
        tvTravelStartDate = (TextView) topView.findViewById(R.id.tvTravelStartDate);
        tvOrderNumber = (TextView) topView.findViewById(R.id.tvOrderNumber);
        tvOrderDate = (TextView) topView.findViewById(R.id.tvOrderDate);
        tvInsurance = (TextView) topView.findViewById(R.id.tvInsurance);
        tvGroup = (TextView) topView.findViewById(R.id.tvGroup);
        //设置下划线
        tvInsurance.getPaint().setAntiAlias(true);
        tvInsurance.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvGroup.getPaint().setAntiAlias(true);
        tvGroup.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvRealMoney = (TextView) topView.findViewById(R.id.tvRealMoney);
        tvTotalMoney = (TextView) topView.findViewById(R.id.tvTotalMoney);
        tvTotalCount = (TextView) topView.findViewById(R.id.tvTotalCount);
        tvCouponPrice = (TextView) topView.findViewById(R.id.tvCouponPrice);
        rlRefundLayout = topView.findViewById(R.id.rlRefundLayout);
        llRefundDetail = (LinearLayout) topView.findViewById(R.id.llRefundDetail);
        tvRefundDesc = (TextView) topView.findViewById(R.id.tvRefundDesc);
        tvRefundTimes = (TextView) topView.findViewById(R.id.tvRefundTimes);
        tvPayType = (TextView) topView.findViewById(R.id.tvPayType);
        flPayType = (FrameLayout) topView.findViewById(R.id.flPayType);
        tvOrderStatus = (TextView) topView.findViewById(R.id.tvOrderStatus);
        couponLayout = topView.findViewById(R.id.couponLayout);
        tvMoney1 = (TextView) topView.findViewById(R.id.tvMoney1);
        tvOnSite = (TextView) topView.findViewById(R.id.tvOnSite);
        tvOffSite = (TextView) topView.findViewById(R.id.tvOffSite);
        tvTime = (TextView) topView.findViewById(R.id.tvTime);
        llMember = topView.findViewById(R.id.llMember);
        llMemberDetail = (LinearLayout) topView.findViewById(R.id.llMemberDetail);
        tvMemberTel = (TextView) topView.findViewById(R.id.tvMemberTel);
        tvInsurancePrice = (TextView) topView.findViewById(R.id.tvInsurancePrice);
        llInsurance = (FrameLayout) topView.findViewById(R.id.llInsurance);
    }

    /**
     * The loading layout shows first; the detail response later replaces it with the content or
     * the error layout.
     */
    private void initData() {
        //请求前改变状态
        showLoadingLayout();
        requestOrderDetail();
        checkIsBuySuccess();
        requestShareCoupon();
    }

    /**
     * 工作日线路刷新显示周期票效果
     */
    private void setWorkLineData() {
        // Per-day tickets replace the single travel-date row with a calendar that spans the
        // order's days.
        llTravelInfo.setVisibility(View.GONE);
        llWorkDate.setVisibility(View.VISIBLE);
        // The adapter is detached before calendar.init, so the calendar is not drawn with stale
        // data while its range changes.
        calendar.setAdapter(null);
        //1.排序
        MyOrderCalendarCompator compator = new MyOrderCalendarCompator();
        // After sorting, the first and last entries give the calendar range; the list is sorted in
        // place, and onClick later works on this same sorted list.
        Collections.sort(orderInfo.subOrderList, compator);
        //2.设置日历
        if (orderInfo.subOrderList.size() > 0) {
            Date firstDate = TimeUtil.converToDate(orderInfo.subOrderList.get(0).startDate, "yyyy-MM-dd");
            Date lastDate;
            // With one day the range would be empty, so the end is set one hour after the start.
            // Example: a single start date D at 00:00 gives the range D 00:00 to D 01:00, which
            // covers exactly that day.
            if (orderInfo.subOrderList.size() == 1) {
                lastDate = new Date(firstDate.getYear(), firstDate.getMonth(), firstDate.getDate(), firstDate.getHours() + 1, firstDate.getMinutes());
            } else {
                lastDate = TimeUtil.converToDate(orderInfo.subOrderList.get(orderInfo.subOrderList.size() - 1).startDate, "yyyy-MM-dd");
            }
            //3.初始化日历
            calendar.init(firstDate, lastDate)
                    .inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(new Date(firstDate.getTime() + 1));
            calendar.setAdapter(dayTicketAdapter);
            //4.数据
            dayTicketAdapter.setScheduleList(orderInfo.subOrderList);
            dayTicketAdapter.notifyDataSetChanged();
        }
        // Status and count are set even when subOrderList is empty; in that case the calendar is
        // not initialized.
        dayTicketAdapter.setOrderStatus(orderInfo.status);
        dayTicketAdapter.notifyDataSetChanged();
        tvTotalCount.setText(orderInfo.buyCount + "天");
    }

    private void setData() {
        tvOnSite.setText(orderInfo.onSiteName);
        tvOffSite.setText(orderInfo.offSiteName);
        try {
            // Keeps the first five characters of the start time, for example "07:30:00" becomes
            // "07:30". A null value or one shorter than five characters throws, and "error time"
            // is shown instead.
            tvTime.setText(orderInfo.startTime.substring(0, 5));
        } catch (Exception e) {
            e.printStackTrace();
            tvTime.setText("error time");
        }

        //预售
        if (orderInfo.preSaleFlag == 1) {
            tvGroup.setVisibility(View.VISIBLE);
        } else {
            tvGroup.setVisibility(View.GONE);
        }
        if (orderInfo.mainLineType == MAIN_LINE_WORK) {
            setWorkLineData();
        } else {
            //设置旅游信息
            llWorkDate.setVisibility(View.GONE);
            // Non-work lines count tickets in 张 rather than days, and show the first sub-order's
            // start date as the travel date.
            tvTotalCount.setText(orderInfo.buyCount + "张");
            if (orderInfo.subOrderList.size() > 0) {
                llTravelInfo.setVisibility(View.VISIBLE);
                tvTravelStartDate.setText(orderInfo.subOrderList.get(0).startDate);
            }
        }
        tvMemberTel.setText(orderInfo.contactMobile);
        //判断是否有乘车人
        if (orderInfo.passengerList != null && orderInfo.passengerList.size() > 0) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) travelDateBottomLine.getLayoutParams();
            lp.leftMargin = 0;
            lp.rightMargin = 0;
            travelDateBottomLine.setLayoutParams(lp);
            llMember.setVisibility(View.VISIBLE);
            // Old rows are cleared first, because setData runs again on every reload and would
            // otherwise duplicate the passengers.
            llMemberDetail.removeAllViews();
            for (int i = 0; i < orderInfo.passengerList.size(); i++) {
                View memberView = View.inflate(this, R.layout.view_order_detail_member, null);
                TextView tvName = (TextView) memberView.findViewById(R.id.tvName);
                TextView tvIDE = (TextView) memberView.findViewById(R.id.tvIDE);
                View vline = memberView.findViewById(R.id.vLine);
                // The last passenger row hides its divider line.
                if (i == orderInfo.passengerList.size() - 1) {
                    vline.setVisibility(View.GONE);
                }
                tvName.setText(orderInfo.passengerList.get(i).name);
                tvIDE.setText("身份证号码 " + orderInfo.passengerList.get(i).card);
                llMemberDetail.addView(memberView);
            }
            //保险
            llInsurance.setVisibility(View.VISIBLE);
            tvInsurancePrice.setText(ArithUtil.fenToYuanString(orderInfo.insuranceAmout) + "元");
        } else {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) travelDateBottomLine.getLayoutParams();
            lp.leftMargin = Utils.dipToPx(this, 15);
            lp.rightMargin = lp.leftMargin;
            travelDateBottomLine.setLayoutParams(lp);
            llMember.setVisibility(View.GONE);
            llInsurance.setVisibility(View.GONE);
        }
        // Only orders flagged "1" fetch refund records; GET_REFUND_LIST then fills and shows the
        // refund row.
        if (orderInfo.isRefund.equals("1")) {
            //判断是否退过票
            requestRefundList();
        }

        //显示支付方式
        if (!TextUtils.isEmpty(orderInfo.payTypeName)) {
            flPayType.setVisibility(View.VISIBLE);
            tvPayType.setText(orderInfo.payTypeName);
        } else {
            flPayType.setVisibility(View.GONE);
        }

        // Status decides the buttons. Unpaid shows continue-pay and cancel. Paid shows a refund
        // button, and rebuy only for work lines. Cancelled hides cancel and shows rebuy only for
        // work lines.
        if (orderInfo.status == ORDER_STATUS_NO_PAY) {   //未支付
            tvSubmitOrder.setText("继续支付");
            tvCancel.setVisibility(View.VISIBLE);
            tvOrderStatus.setText("待支付");
            tvMoney1.setText("应付金额");
        } else if (orderInfo.status == ORDER_STATUS_PAYED) {  //已支付
            tvCancel.setVisibility(View.VISIBLE);
            tvCancel.setText("退票");
            tvSubmitOrder.setText("再次购票");
            if (orderInfo.mainLineType == MAIN_LINE_WORK) {
                tvSubmitOrder.setVisibility(View.VISIBLE);
            } else {
                tvSubmitOrder.setVisibility(View.GONE);
            }
            tvOrderStatus.setText("已支付");
            tvMoney1.setText("实付金额");
        } else if (orderInfo.status == ORDER_STATUS_CANCEL) {  //已取消
            tvSubmitOrder.setText("重新购票");
            if (orderInfo.mainLineType == MAIN_LINE_WORK) {
                tvSubmitOrder.setVisibility(View.VISIBLE);
            } else {
                tvSubmitOrder.setVisibility(View.GONE);
            }
            tvCancel.setVisibility(View.GONE);
            tvOrderStatus.setText("订单已取消");
            tvMoney1.setText("应付金额");
        }

        tvRealMoney.setText(ArithUtil.fenToYuanString(orderInfo.totalAmount) + "元");

        //没有班次时隐藏购票按钮
        if (orderInfo.scheduleList.size() == 0) {
            tvSubmitOrder.setVisibility(View.GONE);
        }

        // The bottom bar hides only when both buttons are gone. For example, a cancelled
        // non-work-line order hides both, while a paid non-work-line order keeps the refund
        // button, so the bar stays.
        if (tvSubmitOrder.getVisibility() == View.GONE && tvCancel.getVisibility() == View.GONE) {
            rlBottomBuyLayout.setVisibility(View.GONE);
        }

        // price and couponPrice are strings parsed by DoubleAgent. The coupon row shows only for a
        // non-null value that parses to non-zero, displayed with a leading minus sign.
        tvTotalMoney.setText(StringUtil.getFormatPriceString(DoubleAgent.parseDouble(orderInfo.price)) + "元");
        double couponPrice = DoubleAgent.parseDouble(orderInfo.couponPrice);
        if (orderInfo.couponPrice == null || couponPrice == 0) {
            couponLayout.setVisibility(View.GONE);
        } else {
            couponLayout.setVisibility(View.VISIBLE);
            String ticket = StringUtil.getFormatPriceString(couponPrice) + "元";
            tvCouponPrice.setText("-" + ticket);
        }
        tvOrderNumber.setText(orderInfo.orderNumber);
        tvOrderDate.setText(TimeUtil.dateFormatToString(orderInfo.createTime, "yyyy-MM-dd HH:mm:ss"));

        //把里程处理为整数显示
        if (orderInfo.mileage.contains(".")) {
            mileage = orderInfo.mileage.split("\\.")[0];
        } else {
            mileage = orderInfo.mileage;
        }
    }

    /**
     * 请求退款记录
     */
    private void requestRefundList() {
        // Uses orderInfo's order number, so this runs only after a detail response has set
        // orderInfo.
        httpManager.getRefundList(this, orderInfo.orderNumber, GET_REFUND_LIST);
    }

    private void requestOrderDetail() {
        httpManager.myOrdersDetail(this, intentOrderNumber, MY_ORDER_DETAIL_TOKEN);
    }

    private void requestShareCoupon() {
        // The response decides whether the share-coupon button appears; see
        // REQUEST_CODE_SHARE_COUPON_TOKEN in onSuccess.
        httpManager.getShareCoupon(this, Global.SHARE_COUPON_TYPE_WORK_BUS, intentOrderNumber, REQUEST_CODE_SHARE_COUPON_TOKEN);
    }

    /**
     * Puts the loading layout back before a reload; the detail response replaces it again.
     */
    private void updateView() {
        showLoadingLayout();
    }

    /**
     * 检测用户是否购买成功
     */
    private void checkIsBuySuccess() {
        // Shown only when the screen was opened with back_to_main and a non-empty error_msg;
        // startThisActivity sets neither extra, so screens opened that way skip the dialog.
        if (backToMain && !TextUtils.isEmpty(errorMsg)) {
            CallBackResultDialog.showFailureDialog(this, "支付失败!", "");
        }
    }

    /**
     * 点击事件
     */
    public void onClick(View v) {
        // All clickable views share this handler and are told apart by view id.
        switch (v.getId()) {
            case R.id.tvCancel:
                if (orderInfo != null) {
                    // Unpaid orders ask for confirmation first. Confirming shows a progress dialog
                    // and sends the cancel request, whose result arrives under CANCEL_ORDER.
                    if (orderInfo.status == ORDER_STATUS_NO_PAY) {
                        CustomDialog.showDialog(this, "取消订单", "您是否要取消订单?", "确定", "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                showProgressDialog("取消中..");
                                httpManager.cancelOrder(MyOrderDetailActivity.this, intentOrderNumber, CANCEL_ORDER);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    } else if (orderInfo.status == ORDER_STATUS_PAYED) {
                        if (orderInfo != null) {
                            // Work-line refunds pass orderInfo unchanged; the refund screen's
                            // result comes back through onActivityResult.
                            if (orderInfo.mainLineType == MAIN_LINE_WORK) {
                                RefundTicketActivity.startThisActivity(this, this.orderInfo, REQUEST_CODE_REFUND_ORDER);
                            } else {
                                // Already-refunded sub-orders are removed from the order before
                                // the refund screen opens. All refunded sub-order numbers are
                                // gathered, matching sub-orders are collected, and then they are
                                // removed from orderInfo's own list in place. Example: sub-orders
                                // A, B and C, with B refunded, pass A and C.
                                if (refundOrderList != null) {
                                    ArrayList<RefundOrderInfo.RefundSubOrder> tempList = new ArrayList<>();
                                    for (int j = 0; j < refundOrderList.size(); j++) {
                                        RefundOrderInfo refundOrderInfo = refundOrderList.get(j);    //循环外的是退票订单信息
                                        for (int k = 0; k < refundOrderInfo.refundSubOrderList.size(); k++) {
                                            RefundOrderInfo.RefundSubOrder order = refundOrderInfo.refundSubOrderList.get(k);    //里面的子订单信息
                                            tempList.add(order);
                                        }
                                    }
                                    List<MyOrderDetailInfo.SubOrder> subOrderTempList = new ArrayList<>();
                                    for (int i = 0; i < orderInfo.subOrderList.size(); i++) {
                                        MyOrderDetailInfo.SubOrder subOrder = orderInfo.subOrderList.get(i);
                                        for (int j = 0; j < tempList.size(); j++) {
                                            RefundOrderInfo.RefundSubOrder order = tempList.get(j);
                                            if (subOrder.subOrderNumber.equals(order.subOrderNumber)) {
                                                subOrderTempList.add(subOrder);
                                            }
                                        }
                                    }
                                    this.orderInfo.subOrderList.removeAll(subOrderTempList);
                                }
                                RefundTicketActivity.startThisActivity(this, this.orderInfo, REQUEST_CODE_REFUND_ORDER);
                            }
                        }
                    }
                }
                break;

            case R.id.tvSubmitOrder:
                // Unpaid orders go to payment with the total as a string, and this screen
                // finishes. Other statuses open the line detail screen for the same line code.
                if (orderInfo.status == ORDER_STATUS_NO_PAY) {
                    PayActivity.startThisActivity(this, orderInfo.orderNumber, "" + orderInfo.totalAmount);
                    finish();
                } else {
                    LineDetailActivity.startThisActivity(this, orderInfo.lineCode, null, true);
                }
                break;

            case R.id.ivShareCoupon:
                // Uses shareDataParser stored by the share-coupon response, the same response that
                // makes this button visible. The dialog is created on the first click and reused
                // after that.
                if (shareDialog == null) {
                    shareDialog = new ShareDialog(this, shareDataParser.shareTitle, shareDataParser.shareChannelList, new ShareDialog.OnShareCallback() {
                        public void onShare(int platFormType, int result, String msg) {
                        }
                    });
                } else {
                    shareDialog.show();
                }
                break;

            case R.id.flFeedBack:
                if (orderInfo != null) {
                    // Builds the feedback page address with the order number and line code as
                    // query parameters.
                    String feedbackUrl = "http://jump.transit-app.example/common/load?page=suggest&feedback_scene=3&" +
                            "order_number=" + orderInfo.orderNumber + "&line_code=" + orderInfo.lineCode;
                    WebViewActivity.startThisActivity(this, "反馈", feedbackUrl);
                }
                break;
            case R.id.flShare:
                WebViewActivity.startThisActivity(this, "邀请有礼", "http://jump.transit-app.example/common/load?page=share_gift&share=1");
                break;

            case R.id.tvInsurance:
                // The insurance page opens only when a stored address exists and starts with
                // "http:"; otherwise the click does nothing.
                String url = PrefManager.getPrefString("pref.key.page.jump.url3", "");
                if (!TextUtils.isEmpty(url) && url.startsWith("http:")) {
                    WebViewActivity.startThisActivity(this, "乘车百万保险", url);
                }
                break;

            case R.id.tvGroup:
                GroupBusDialog groupBusDialog = new GroupBusDialog(this);
                groupBusDialog.show();
                break;
            case R.id.rlRefundLayout:
                // The first click without loaded records starts the request. Once the records are
                // loaded, each click toggles the list and the arrow, up when open and down when
                // closed.
                if (refundOrderList == null) {
                    showProgressDialog("加载中..");
                    requestRefundList();
                } else {
                    if (!isOpenRefundList) {
                        tvRefundDesc.setCompoundDrawables(null, null, upArr, null);
                        llRefundDetail.setVisibility(View.VISIBLE);
                    } else {
                        tvRefundDesc.setCompoundDrawables(null, null, bottomArr, null);
                        llRefundDetail.setVisibility(View.GONE);
                    }
                    isOpenRefundList = !isOpenRefundList;
                }
                break;
        }
    }

    /**
     * 网络请求成功
     */
    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        // The pull-down refresh stops on every response, whatever its token.
        onStopPullDownRefresh();
        switch (token) {
            case MY_ORDER_DETAIL_TOKEN:
                // On success the content layout shows and setData fills it. On failure, codes 1701
                // and 9999 close the screen, 8001 and 8002 open login, and any other code shows
                // the message and code on the error layout.
                if (resultData.isSuccess()) {
                    showContentLayout();
                    MyOrderDetailParser myOrderDetailParser = (MyOrderDetailParser) resultData.mParser;
                    orderInfo = myOrderDetailParser.myOrderDetailInfo.orderInfo;
                    setData();
                } else {
                    if (resultData.code == 1701 || resultData.code == 9999) {
                        ToastUtil.showShort("订单无效,请重新选择");
                        finish();
                    } else if (resultData.code == 8001 || resultData.code == 8002) {
                        startActivityForResult(new Intent(this, LoginActivity.class), RESULT_LOGIN);
                        ToastUtil.showShort("未登录");
                    } else {
                        setErrorLayoutTextView(resultData.getMsg() + "[" + resultData.code + "]");
                        showErrorLayout();
                    }
                }
                break;
            case CANCEL_ORDER:
                dismissDialog();
                if (resultData.isSuccess()) {
                    // A successful cancel marks the caller for refresh and posts the event that
                    // this activity also receives, so onEvent reloads the detail.
                    isRefresh = true;
                    EventBus.getDefault().post(new RefreshPayStateChangeEvent());
                } else {
                    if (resultData.code == 1701 || resultData.code == 1702) {
                        ToastUtil.showShort(resultData.getMsg() + "[" + resultData.code + "]");
                    } else if (resultData.code == 1703) {
                        ToastUtil.showShort(resultData.getMsg() + "[" + resultData.code + "]");
                    } else if (resultData.code == 8001 ||
                            resultData.code == 8002) {
                        startActivityForResult(new Intent(this, LoginActivity.class), RESULT_LOGIN);
                        ToastUtil.showShort("未登录");
                    } else {
                        ToastUtil.showShort(resultData.getMsg() + "[" + resultData.code + "]");
                    }
                }
                break;
            case GET_SHARE_TOKEN:
                dismissDialog();
                // A non-null parsed result builds a ShareDialog; a null one shows a toast saying
                // sharing is not available.
                ShareDataParser p = ((ShareDataParser) resultData.inflater());
                if (p != null) {
                    new ShareDialog(this, p.shareTitle, p.shareChannelList, new ShareDialog.OnShareCallback() {
                        public void onShare(int platFormType, int result, String msg) {
                        }
                    });
                } else {
                    ToastUtil.showShort("获取不到分享数据,暂时无法分享");
                }
                break;
            case GET_REFUND_LIST:
                dismissDialog();
                if (resultData.isSuccess()) {
                    RefundListParser refundListP = (RefundListParser) resultData.mParser;
                    refundOrderList = refundListP.refundOrderList;
                    // The refund row shows the record count and one RefundOrderView per record.
                    // The rows are cleared first so that repeated loads do not stack them.
                    if (refundOrderList != null) {
                        rlRefundLayout.setVisibility(View.VISIBLE);
                        tvRefundTimes.setText("退票记录 : " + refundOrderList.size() + "次");
                        llRefundDetail.removeAllViews();
                        for (int i = 0; i < refundOrderList.size(); i++) {
                            RefundOrderView refundOrderView = new RefundOrderView(this, refundOrderList.get(i), orderInfo);
                            View view = refundOrderView.initView();
                            llRefundDetail.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        }
                    }
                }
                break;
            case REQUEST_CODE_SHARE_COUPON_TOKEN:
                if (resultData.isSuccess()) {
                    ShareDataParser shareDataParser = (ShareDataParser) resultData.inflater();
                    // The button appears only when share channels exist. The parser is kept for
                    // the ivShareCoupon click, and return ends the handler just as break would.
                    if (shareDataParser != null && shareDataParser.shareChannelList != null) {   //有分享渠道时显示分享按钮
                        ivShareCoupon.setVisibility(View.VISIBLE);
                        this.shareDataParser = shareDataParser;
                        return;
                    }
                }
                break;
        }
    }


    /**
     * 网络请求失败
     */
    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
        onStopPullDownRefresh();
        switch (token) {
            case MY_ORDER_DETAIL_TOKEN:
                onStopPullDownRefresh();
                // The error layout shows the response code; onRetryClick asks for the detail
                // again.
                setErrorLayoutTextView("网络加载失败[" + responseCode + "]");
                showErrorLayout();
                ToastUtil.showShort("网络错误");
                break;
            case GET_SHARE_TOKEN:
                dismissDialog();
                ToastUtil.showShort("网络错误");
                break;
            case CANCEL_ORDER:
                dismissDialog();
                // The failure dialog shows the support phone number from preferences, or the
                // bundled string resource when none is stored.
                String telNum = PrefManager.getPrefString(Global.PREF_KEY_CUSTOMER_SERVICE_PHONE, getString(R.string.customer_service_num));
                CallBackResultDialog.showFailureDialog(this, "取消订单失败!", "网络异常\n如有疑问请联系客服\n" + telNum);
                break;
            case GET_REFUND_LIST:
                dismissDialog();
                // A failed refund-list load leaves refundOrderList null, so the next click on the
                // refund row tries again.
                ToastUtil.showShort("网络错误!请下拉刷新重试");
                break;
        }

    }

    public void onRetryClick() {
        requestOrderDetail();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the refund screen marks the result for the caller. This
        // screen itself reloads through onEvent when that event arrives.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_REFUND_ORDER) {
            isRefresh = true;
        }
    }

    /**
     * 1.点击后提示
     * 2.退款成功(提示已提交申请,退款会尽快返回原账户,请注意查收.)
     * 3.刷新数据
     */
    public void onEvent(RefreshPayStateChangeEvent refreshPayStateChangeEvent) {
        // isRefundTicket adds a success notice for refunds; every event then shows loading and
        // reloads the detail.
        if (refreshPayStateChangeEvent.isRefundTicket) {
            CallBackResultDialog.showSuccessDialog(this, "提交成功", "退款会尽快返回原账户\n请注意查收");
        }
        updateView();
        requestOrderDetail();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Only the order number is passed, so back_to_main defaults to false and error_msg to null.
     */
    public static void startThisActivity(Context mContext, String orderNumber) {
        Intent orderDetailIntent = new Intent(mContext, MyOrderDetailActivity.class);
        orderDetailIntent.putExtra(ORDER_NUMBER, orderNumber);
        mContext.startActivity(orderDetailIntent);
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK only when a cancel or refund happened here; otherwise the result stays
        // as it was.
        if (isRefresh) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }
}
