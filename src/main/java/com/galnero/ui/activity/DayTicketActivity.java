/*
 * Lets the user toggle travel days of one line on a month calendar, keeps a running day count and
 * total price, and then passes the chosen days to the payment screen. On create it reads the line
 * code, line info, presale flag and date from the intent extras, shows a placeholder one-month
 * range, and requests the line's schedule; that response replaces the range and feeds the adapter.
 * The adapter calls showDate for each tapped day, which toggles that day in listScheduleInfos.
 * Submitting first asks the server for unpaid orders on the line, and only an empty result opens
 * payment. The screen stays registered on the EventBus from onCreate to onDestroy, and a pay-state
 * event closes it.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galnero.GApp;
import com.galnero.R;
import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.BusinessEventInfo;
import com.galnero.entity.LineDetailBaseInfo;
import com.galnero.entity.LineMonthScheduleInfo;
import com.galnero.entity.LineScheduleInfo;
import com.galnero.entity.UnPayOrderInfo;
import com.galnero.event.RefreshPayStateChangeEvent;
import com.galnero.methods.BusinessEventHelper;
import com.galnero.methods.Tag;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.LineScheduleListParser;
import com.galnero.network.parser.ResultData;
import com.galnero.network.parser.UnPayOrdersParser;
import com.galnero.ui.adapter.DayTicketAdapter;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.dialog.CustomDialog;
import com.galnero.ui.view.calendar.month.CalendarPickerView;
import com.galnero.utils.DoubleAgent;
import com.galnero.utils.StringUtil;
import com.galnero.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Multi-day ticket purchase: pick days on a calendar, then continue to payment.
 */
@Tag(getTagName = "DayTicketActivity")
public class DayTicketActivity extends SecondaryActivity implements DayTicketAdapter.OnShowDateListener, View.OnClickListener {


    /**
     * Tokens sent with each request and echoed back to onSuccess and onFailure, which switch on
     * them to route each response, so they must stay distinct.
     */
    private static final int REQUEST_GET_SCHEDULE_LIST = 6;
    private static final int REQUEST_OPEN_LINE = 4;
    private static final int REQUEST_UNPAY_ORDER = 8;
    private static final int REQUEST_PAY_DETAIL = 10;


    private Button btSubmitOrder;

    private TextView tvRealMoney;
    private TextView tvDayCount;

    private CalendarPickerView calendar;
    private DayTicketAdapter dayTicketAdapter;

    private String lineCode;
    /**
     * Launch date from the intent, used only as a query parameter of the extra-trip link.
     */
    private String date;
    private TextView requestOpenLine;
    private LineDetailBaseInfo lineInfo;
    private TextView tvBuyRule;
    private LineDetailBaseInfo lineBaseInfo;
    /**
     * Presale flag that switches the title and rule text, hides the extra-trip link and picks
     * which rules page opens.
     */
    private boolean isPre;
    /**
     * Days the user has toggled on, in tap order; showDate adds and removes entries, and the list
     * drives the price display and the comma-joined date string sent to payment.
     */
    private ArrayList<LineScheduleInfo> listScheduleInfos = new ArrayList<LineScheduleInfo>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request so a RefreshPayStateChangeEvent arriving at any later
        // point can finish the screen.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_day_ticket);
        findView();
        initData();

        // The loading layout stays until the schedule response arrives; onSuccess or onFailure
        // then swaps it for content or the error layout.
        showLoadingLayout();
        requestLineScheduleData(REQUEST_GET_SCHEDULE_LIST);
    }

    private void findView() {
        setTitleView("\u65e5\u7968\u9009\u62e9", null);
        calendar = (CalendarPickerView) findViewById(R.id.calendar_view);

        tvBuyRule = (TextView) findViewById(R.id.tvBuyRule);
        requestOpenLine = (TextView) findViewById(R.id.requestOpenLine);

        tvRealMoney = (TextView) findViewById(R.id.tvRealMoney);
        tvDayCount = (TextView) findViewById(R.id.tvDayCount);
        btSubmitOrder = (Button) findViewById(R.id.btSubmitOrder);
        btSubmitOrder.setOnClickListener(this);
        requestOpenLine.setOnClickListener(this);
        tvBuyRule.setOnClickListener(this);
        tvBuyRule.setText("\u8d2d\u7968\u3001\u9000\u7968\u89c4\u5219");
        requestOpenLine.setText("\u7968\u4e0d\u591f\u6ca1\u8f66\u5750?\u70b9\u51fb\u7533\u8bf7\u52a0\u73ed\u6b21!");


    }

    private void initData() {

        // getExtras() is used without a null check, so the screen must be opened with every key
        // read here, as startThisActivity sets them.
        lineCode = getIntent().getExtras().getString("lineCode");
        lineInfo = (LineDetailBaseInfo) getIntent().getExtras().getSerializable("lineInfo");
        isPre = getIntent().getExtras().getBoolean("isPre");

        date = getIntent().getExtras().getString("date");
        // Placeholder range from now to one month ahead, so the calendar has cells before the
        // schedule arrives; setScheduleDate later re-initialises it with the real range.
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.MONTH, 1);
        Date firstDate = new Date();
        setDate(firstDate, nextYear.getTime(), new Date(firstDate.getTime() + 11));
        // The adapter is built from the calendar's month, cell and decorator collections, so
        // calendar.init in setDate must run first.
        dayTicketAdapter = new DayTicketAdapter(this, calendar.months, calendar.weekdayNameFormat, calendar.today, calendar.decorators, calendar.cells);
        dayTicketAdapter.setOnShowDateListenner(this);
        calendar.setAdapter(dayTicketAdapter);

        if(isPre){
            setTitleView("\u62fc\u56e2\u8d2d\u7968",null);
            tvBuyRule.setText("\u62fc\u56e2\u8d2d\u7968\u3001\u9000\u7968\u89c4\u5219");
            requestOpenLine.setVisibility(View.GONE);

        }

    }



    @Override
    protected void onResume() {
        // Only signed-in users query the extra-trip state; running on each resume queries it again
        // after returning from the page the link opens.
        if (GApp.instance().getUserInfo() != null) {
            requestOpenLine();
        }
        super.onResume();
    }

    /**
     * Requests the line's schedule calendar.
     */
    private void requestLineScheduleData(int request) {

        UrlHttpManager.getInstance().getLineScheduleList(this, lineCode, request);
    }

    /**
     * Requests the extra-trip application state.
     */
    private void requestOpenLine() {
        UrlHttpManager.getInstance().requestOpenLine(this, lineCode, REQUEST_OPEN_LINE);
    }


    private void setDate(Date firstDate, Date lastDate, Date startDate) {


        // SINGLE mode is the calendar's own mode; the multi-day choice is tracked separately in
        // listScheduleInfos through the adapter's showDate callback.
        calendar.init(firstDate, lastDate).inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(startDate);//min date, max date, selected date
    }


    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {

        switch (token) {

            case REQUEST_GET_SCHEDULE_LIST:
                // Content is shown whether or not the server reports success; on failure only a
                // toast follows and the placeholder calendar stays.
                showContentLayout();
                if (resultData.isSuccess()) {

                    LineScheduleListParser p = (LineScheduleListParser) resultData.inflater();
                    ArrayList<LineScheduleInfo> scheduleList = p.scheduleList;
                    ArrayList<LineMonthScheduleInfo> monthScheduleList = p.monthScheduleList;
                    // An empty schedule list leaves the placeholder calendar as it is.
                    if (scheduleList != null && scheduleList.size() > 0) {
                        setScheduleDate(scheduleList, monthScheduleList);

                    }

                } else {

                    ToastUtil.showShort("\u83b7\u53d6\u53ef\u8d2d\u7968\u65e5\u5386\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5!");

                }

                break;
            case REQUEST_OPEN_LINE:

                // Success replaces the link text; a failed query leaves the initial text, and
                // onFailure has no case for this token.
                if (resultData.isSuccess()) {
                    requestOpenLine.setText("\u60a8\u5df2\u7ecf\u7533\u8bf7\u52a0\u5f00\u73ed\u6b21\uff0c\u6211\u4eec\u4f1a\u7b2c\u4e00\u65f6\u95f4\u5904\u7406");
                }

                break;
            case REQUEST_UNPAY_ORDER:
                // Closes the progress dialog opened when the submit button sent this request.
                dismissDialog();
                if (resultData.isSuccess()) {

                    UnPayOrdersParser up = (UnPayOrdersParser) resultData.inflater();

                    final ArrayList<UnPayOrderInfo> unpayOrderList = up.orderList;

                    // Any unpaid order blocks a new purchase; the dialog's positive button opens
                    // the detail screen of the first order in the list.
                    if (unpayOrderList != null && unpayOrderList.size() > 0) {
                        CustomDialog.showDialog(this, "\u8d2d\u7968\u63d0\u9192", "\u60a8\u672c\u73ed\u6b21\u6709\u5f85\u652f\u4ed8\u8ba2\u5355\uff0c\n\u652f\u4ed8\u6216\u53d6\u6d88\u6b64\u8ba2\u5355\u53ef\u518d\u6b21\u8d2d\u7968", "\u53bb\u652f\u4ed8", "\u7a0d\u540e\u518d\u8bf4", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int arg1) {
                                MyOrderDetailActivity.startThisActivity(DayTicketActivity.this, unpayOrderList.get(0).orderNumber);
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int arg1) {
                                dialog.dismiss();
                            }
                        });
                    } else {

                        // No unpaid order: continue to payment with the selected days

                        StringBuffer stringBuffer = new StringBuffer();

                        // Example: selected days D1 and D2 build "D1,D2,", and deleting the last
                        // character leaves "D1,D2"; this relies on the submit button sending the
                        // request only when at least one day is selected.
                        for (LineScheduleInfo lineScheduleInfo : listScheduleInfos) {
                            stringBuffer.append(lineScheduleInfo.date).append(",");
                        }

                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);

                        // The amount is parsed back from the displayed text, so it is whatever
                        // setDayAndMoney last formatted.
                        final double money = DoubleAgent.parseDouble(tvRealMoney.getText().toString());
                        final String date = stringBuffer.toString();
                        final int day = listScheduleInfos.size();
                        PaymentDetailActivity.startThisActivity(this, lineInfo, money, "1", false, day, date, REQUEST_PAY_DETAIL);
                    }

                }
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
        // Only the schedule and unpaid-order requests react to failure here; a failed extra-trip
        // query falls through.
        switch (token) {
            case REQUEST_GET_SCHEDULE_LIST:

                // The error layout's retry action leads to onRetryClick.
                showErrorLayout();
                ToastUtil.showShort("\u83b7\u53d6\u53ef\u8d2d\u7968\u65e5\u5386\u5f02\u5e38,\u8bf7\u91cd\u8bd5!");
                break;

            case REQUEST_UNPAY_ORDER:
                dismissDialog();
                ToastUtil.showShort("\u672a\u80fd\u83b7\u53d6\u8ba2\u5355\u4fe1\u606f,\u8bf7\u91cd\u8bd5");
                break;
        }
    }


    @Override
    public void onRetryClick() {
        // Clearing the selection and refreshing the totals before reloading keeps the shown count
        // and price in step with the empty list; setScheduleDate also clears the adapter's own
        // selection.
        showLoadingLayout();
        listScheduleInfos.clear();
        setDayAndMoney();
        requestLineScheduleData(REQUEST_GET_SCHEDULE_LIST);
    }


    @Override
    public void showDate(LineScheduleInfo scheduleInfo) {
        // The late-departure check runs before the toggle, so it also fires when the tap deselects
        // a day, limited by that day's one-time flag.
        showHintDialogByStartTime(scheduleInfo);

        // Toggle by equals: a second tap on the same schedule entry removes it again.
        if (listScheduleInfos.contains(scheduleInfo)) {
            listScheduleInfos.remove(scheduleInfo);
        } else {
            listScheduleInfos.add(scheduleInfo);
        }

        setDayAndMoney();
    }



    /*
    Shows the selected day count and total price
     */
    private void setDayAndMoney() {

        // Sums the price of each selected day with a non-empty price string; days with an empty
        // price are neither counted nor priced, and a non-numeric price throws
        // NumberFormatException. Example: prices "10", "12.5" and one empty give 2 days and 22.5
        // before formatting.
        double money = 0;
        int day = 0;

        for (LineScheduleInfo scheduleInfo : listScheduleInfos) {
            if (!TextUtils.isEmpty(scheduleInfo.getDatePrice())) {
                money += Double.parseDouble(scheduleInfo.getDatePrice());
                day++;
            }
        }

        tvDayCount.setText("\u5171" + day + "\u5929");
        tvRealMoney.setText("" + StringUtil.getFormatPriceString(money));
    }

    /*
    Fills the calendar with the schedule
     */
    private void setScheduleDate(ArrayList<LineScheduleInfo> scheduleList, ArrayList<LineMonthScheduleInfo> monthScheduleList) {

        // onSuccess only calls this with a non-empty scheduleList, so this toast and early return
        // are not reached from there.
        if (scheduleList == null || scheduleList.size() == 0) {
            if (monthScheduleList == null || monthScheduleList.size() == 0) {
                ToastUtil.showShort("\u8be5\u73ed\u6b21\u6682\u672a\u5f00\u59cb\u552e\u7968\uff0c\u8bf7\u60a8\u7a0d\u540e\u8d2d\u7968");
                return;
            }
        }

        // The range runs from the first to the last schedule entry, each parsed as yyyy-MM-dd, so
        // the list is taken to be in date order.
        Date firstDate = TimeUtil.converToDate(scheduleList.get(0).date, "yyyy-MM-dd");
        Date lastDate;
        if (scheduleList.size() == 1) {
            // With a single day the end is set one hour after the start, so the range passed to
            // init is not empty.
            lastDate = new Date(firstDate.getYear(), firstDate.getMonth(), firstDate.getDate(), firstDate.getHours() + 1, firstDate.getMinutes());
        } else {
            lastDate = TimeUtil.converToDate(scheduleList.get(scheduleList.size() - 1).date, "yyyy-MM-dd");
        }

        // The selected date is one millisecond after the first date, which keeps it inside the
        // range.
        setDate(firstDate, lastDate, new Date(firstDate.getTime() + 1));

        // Month data is set before the day list, and the adapter's old selection is cleared before
        // the redraw.
        dayTicketAdapter.setMonthScheduleList(monthScheduleList);

        dayTicketAdapter.setScheduleList(scheduleList);
        dayTicketAdapter.clearSelectedList();
        dayTicketAdapter.notifyDataSetChanged();
    }

    /**
     * Sets each extra that initData reads; lineInfo travels as a Serializable and is cast back to
     * LineDetailBaseInfo there.
     */
    public static void startThisActivity(Activity context, String lineCode, LineDetailBaseInfo lineInfo, boolean isPre,String date) {
        Intent intent = new Intent(context, DayTicketActivity.class);
        intent.putExtra("lineCode", lineCode);
        intent.putExtra("lineInfo", lineInfo);
        intent.putExtra("isPre", isPre);
        intent.putExtra("date",date);

        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBuyRule:
                String refundUrl;

                // Presale and regular tickets open different rules pages.
                if (isPre) {
                    refundUrl = "http://jump.transit.example/common/load?page=presale_refund_rules";
                } else {
                    refundUrl = "http://jump.transit.example/common/load?page=order.refund_rules";
                }

                WebViewActivity.startThisActivity(DayTicketActivity.this, "\u8d2d\u7968\uff0c\u9000\u7968\u89c4\u5219", refundUrl);
                break;
            case R.id.requestOpenLine:

                final String url = "http://jump.transit.example/common/load?page=request_open";
                // The page gets the launch date and line code as query parameters; a null date is
                // appended as the text "null".
                WebViewActivity.startThisActivity(this, "", url + "&start_date=" + date + "&line_code=" + lineCode);
                handlerStatistics();

                break;

            case R.id.btSubmitOrder:

                // Submitting needs at least one selected day; the unpaid-order check runs first,
                // and its response decides whether payment opens.
                if(listScheduleInfos.size() > 0){
                    showProgressDialog("\u6b63\u5728\u52a0\u8f7d\u4e2d..");
                    requestUnPayOrder();
                }else{
                    Toast.makeText(this,"\u8bf7\u81f3\u5c11\u9009\u62e9\u4e00\u5929",Toast.LENGTH_SHORT).show();
                }



                break;
        }
    }

    /**
     * Records the click on the extra-trip application link.
     */
    private void handlerStatistics() {
        BusinessEventInfo businessEventInfo = new BusinessEventInfo("morebus", 0);
        BusinessEventHelper.getInstance().saveEventInfo(businessEventInfo);
    }

    /**
     * Checks whether the line has unpaid orders.
     */
    private void requestUnPayOrder() {
        UrlHttpManager.getInstance().getUnpayOrders(this, lineCode, REQUEST_UNPAY_ORDER);
    }




    /**
     * greenrobot EventBus finds this handler by its onEvent name, and the screen closes once the
     * payment state changes.
     */
    public void onEvent(RefreshPayStateChangeEvent baseEvent) {

        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Unregistered here so the bus holds no reference to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Warns once per day if the departure time of the selected day has already passed.
     */
    private void showHintDialogByStartTime(LineScheduleInfo scheduleInfo) {
        String timeStr;
        Date targetDate;
        String dateFormat = "yyyy-MM-dd HH:mm";
        String content;
        // Line type 8 checks the line's end time and other types its start time, each joined to
        // the schedule date and parsed as yyyy-MM-dd HH:mm.
        if (lineInfo.lineType == 8) {
            timeStr = scheduleInfo.date + " " + lineInfo.endTimeStr;
            targetDate = TimeUtil.converToDate(timeStr, dateFormat);
            content = "\u5df2\u8fc7\u672c\u73ed\u6b21\u7684\u6700\u540e\u53d1\u8f66\u65f6\u95f4 <font color=\"#F86066\">" + timeStr + "</font>\uff0c\u8bf7\u786e\u4fdd\u80fd\u987a\u5229\u4e0a\u8f66\u518d\u4e70\u7968\u3002";

        } else {
            timeStr = scheduleInfo.date + " " + lineInfo.startTimeStr;
            targetDate =  TimeUtil.converToDate(timeStr, dateFormat);
            content = "\u5df2\u8fc7\u672c\u73ed\u6b21\u7684\u9884\u5b9a\u4e0a\u8f66\u65f6\u95f4 <font color=\"#F86066\">" + timeStr + "</font>\uff0c\u8bf7\u786e\u4fdd\u80fd\u987a\u5229\u4e0a\u8f66\u518d\u4e70\u7968\u3002";
        }

        // An unparseable time gives null and skips the warning; the flag on the schedule object is
        // cleared after showing, so each entry warns at most once while that object lives.
        if (targetDate != null && System.currentTimeMillis() > targetDate.getTime()) {
            if (scheduleInfo.isShowDialog) {
                CustomDialog.showDialog(this, "\u63d0\u793a", content, "\u77e5\u9053\u4e86", "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }, null);

                scheduleInfo.isShowDialog = false;
            }
        }

    }
}
