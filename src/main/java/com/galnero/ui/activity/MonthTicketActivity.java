/*
 * Lets the user pick monthly or seasonal ticket periods for one bus line, shows the running price
 * and average per day, and passes the selection on to the payment screen. onCreate reads the
 * intent extras and requests the schedule list. onSuccess and onFailure route each reply by its
 * token: the schedule reply builds the list adapter, and the unpaid-order reply either blocks
 * purchase or opens PaymentDetailActivity. The selectMonthDate map is shared by row clicks, the
 * price labels and the submit click. totalPrice, monthDateSize and monthDateSb are filled in
 * onClick before the unpaid-order request and read when its reply arrives. The EventBus
 * registration made in onCreate is released in onDestroy.
 */
package com.galnero.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.entity.BusinessEventInfo;
import com.galnero.entity.LineDetailBaseInfo;
import com.galnero.entity.LineMonthScheduleInfo;
import com.galnero.entity.LineSeasonScheduleInfo;
import com.galnero.entity.UnPayOrderInfo;
import com.galnero.event.RefreshPayStateChangeEvent;
import com.galnero.methods.BusinessEventHelper;
import com.galnero.methods.Tag;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.LineScheduleListParser;
import com.galnero.network.parser.ResultData;
import com.galnero.network.parser.UnPayOrdersParser;
import com.galnero.ui.adapter.MonthTicketAdapter;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.dialog.CustomDialog;
import com.galnero.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@Tag(getTagName = "MonthTicketActivity")
public class MonthTicketActivity extends SecondaryActivity implements View.OnClickListener {

    /**
     * Tokens sent with each request and matched in onSuccess and onFailure to tell replies apart;
     * REQUEST_PAY_DETAIL is instead the request code for the payment screen, checked in
     * onActivityResult.
     */
    private final static int REQUEST_OPEN_LINE = 4;
    private final static int REQUEST_GET_SCHEDULE_LIST = 5;
    private final static int REQUEST_UNPAY_ORDER = 6;
    private final static int REQUEST_PAY_DETAIL = 10;

    private String lineCode;
    private Button btSubmitOrder;
    private TextView tvBuyRule, tvDayCount, tvRealMoney;
    private ListView lvMonthTicket;
    private TextView requestOpenLine;
    private MonthTicketAdapter monthTicketAdapter;
    /**
     * Keyed by the month string, so picking the same month again replaces its entry instead of
     * adding a duplicate. In month mode entries are only ever added, so any code that totals the
     * map must check info.isSelect.
     */
    private Map<String, LineMonthScheduleInfo> selectMonthDate = new HashMap<>();
    private Boolean isPre, isSeason;
    /**
     * These three fields are set by the submit click and consumed later by the unpaid-order reply,
     * so that reply must never arrive before a submit.
     */
    private int monthDateSize;
    private double totalPrice;
    private StringBuffer monthDateSb;
    private LineSeasonScheduleInfo seasonScheduleInfo;
    private LineDetailBaseInfo lineInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_month_ticket);
        lineCode = getIntent().getStringExtra("lineCode");
        lineInfo = (LineDetailBaseInfo) getIntent().getSerializableExtra("lineInfo");
        // getBoolean yields false when the extra is absent; the value is boxed into Boolean and
        // unboxed again wherever it is tested.
        isPre = getIntent().getExtras().getBoolean("isPre");
        isSeason = getIntent().getExtras().getBoolean("isSeason");
        if (isSeason) {
            setTitleView("季票选择", null);
        } else {
            setTitleView("月票选择", null);
        }
        findView();
        // The loading layout stays up until the schedule request reaches onSuccess (content
        // layout) or onFailure (error layout).
        showLoadingLayout();
        requestLineScheduleData();
    }

    private void findView() {
        lvMonthTicket = (ListView) findViewById(R.id.lvMonthTicket);
        tvRealMoney = (TextView) findViewById(R.id.tvRealMoney);
        tvDayCount = (TextView) findViewById(R.id.tvDayCount);
        tvDayCount.setVisibility(View.GONE);
        btSubmitOrder = (Button) findViewById(R.id.btSubmitOrder);
        tvBuyRule = (TextView) findViewById(R.id.tvBuyRule);
        requestOpenLine = (TextView) findViewById(R.id.requestOpenLine);
        requestOpenLine.setText(Html.fromHtml("票不够没车坐?点击申请加班次!"));

        tvBuyRule.setOnClickListener(this);
        requestOpenLine.setOnClickListener(this);
        btSubmitOrder.setOnClickListener(this);
        // findView runs after onCreate has set the title, so pre-sale mode overrides that title
        // here and hides the extra-run link.
        if (isPre) {
            requestOpenLine.setVisibility(View.GONE);
            setTitleView("拼团购票", null);
            tvBuyRule.setText(Html.fromHtml("拼团购票、退票规则"));
        } else {
            requestOpenLine.setVisibility(View.VISIBLE);
            tvBuyRule.setText(Html.fromHtml("购票、退票规则"));
        }
    }

    private void requestLineScheduleData() {
        UrlHttpManager.getInstance().getLineScheduleList(this, lineCode, REQUEST_GET_SCHEDULE_LIST);
    }

    @Override
    protected void onResume() {
        // Sends the open-line request on every resume, not only the first; a successful reply
        // replaces the link text with a confirmation.
        requestOpenLine();
        super.onResume();
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            // The content layout is shown even when the server reports failure, so the toast
            // appears over an empty list rather than the error layout.
            case REQUEST_GET_SCHEDULE_LIST:
                showContentLayout();
                if (resultData.isSuccess()) {
                    LineScheduleListParser scheduleParser = resultData.inflater();
                    ArrayList<LineMonthScheduleInfo> monthScheduleList;
                    // Season data arrives wrapped in seasonScheduleInfo, and its season discount
                    // message is copied into every month row. A null wrapper gives a null list,
                    // which setScheduleDate ignores.
                    if (isSeason) {
                        seasonScheduleInfo = scheduleParser.seasonScheduleInfo;
                        if (seasonScheduleInfo != null) {
                            monthScheduleList = seasonScheduleInfo.monthScheduleList;
                            setDiscountMsg(monthScheduleList, seasonScheduleInfo.discountMsgSeason);
                        } else {
                            monthScheduleList = null;
                        }
                    } else {
                        monthScheduleList = scheduleParser.monthScheduleList;
                    }
                    setScheduleDate(monthScheduleList);
                } else {
                    ToastUtil.showShort("获取可购票日历异常，请重试!");
                }
                break;

            case REQUEST_OPEN_LINE:
                if (resultData.isSuccess()) {
                    requestOpenLine.setText("您已经申请加开班次，我们会第一时间处理");
                }
                break;
            case REQUEST_UNPAY_ORDER:
                dismissDialog();
                if (resultData.isSuccess()) {
                    UnPayOrdersParser unPayParser = resultData.inflater();
                    final ArrayList<UnPayOrderInfo> unpayOrderList = unPayParser.orderList;
                    // Any unpaid order on this line blocks a new purchase; the dialog only offers
                    // to open the first order in the list.
                    if (unpayOrderList != null && unpayOrderList.size() > 0) {
                        CustomDialog.showDialog(this, "购票提醒", "您本班次有待支付订单，\n支付或取消此订单可再次购票",
                                "去支付", "稍后再说", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        MyOrderDetailActivity.startThisActivity(MonthTicketActivity.this, unpayOrderList.get(0).orderNumber);
                                        dialog.dismiss();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    } else {
                        // No unpaid orders, so it proceeds to payment with the totals and
                        // comma-joined months computed by the submit click; REQUEST_PAY_DETAIL
                        // lets onActivityResult detect a cancel.
                        PaymentDetailActivity.startThisActivity(this, lineInfo, totalPrice, "2", isSeason, monthDateSize, monthDateSb.toString(), REQUEST_PAY_DETAIL);
                    }
                }
                break;
        }
    }

    private void setDiscountMsg(ArrayList<LineMonthScheduleInfo> monthScheduleList, String discountMsg) {
        // Returns without change when there are no months or the message is empty, leaving each
        // row's discountMsg as parsed.
        if (monthScheduleList.isEmpty() || TextUtils.isEmpty(discountMsg)) return;
        for (LineMonthScheduleInfo info : monthScheduleList) {
            info.discountMsg = discountMsg;
        }
    }

    private void setScheduleDate(ArrayList<LineMonthScheduleInfo> monthScheduleList) {
        if (monthScheduleList == null) {
            return;
        }
        // A new adapter is built on every load, so a retry fully replaces the previous rows and
        // their selection flags.
        monthTicketAdapter = new MonthTicketAdapter(this, monthScheduleList);
        lvMonthTicket.setAdapter(monthTicketAdapter);
        lvMonthTicket.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position counts list header views, so they are subtracted to index the
                // data list. Status 1 is selectable, 3 and 4 only show a toast, and any other
                // status does nothing.
                LineMonthScheduleInfo info = monthTicketAdapter.getDataList().get(position - lvMonthTicket.getHeaderViewsCount());
                if (info.status == 1) {
                    if (isSeason) {
                        // In season mode, a tap on any selectable month toggles the whole season
                        // together.
                        selectAllTicket(position);
                    } else {
                        // In month mode a tap adds or replaces that month in the map and then
                        // recomputes the total from the entries whose isSelect is true.
                        monthTicketAdapter.setSelectPosition(position - lvMonthTicket.getHeaderViewsCount());
                        selectMonthDate.put(info.month, info);
                        matchMonthBuyMoneyStr();
                    }
                } else if (info.status == 3) {
                    ToastUtil.showShort("此日期车票已购满，请选购其他日期");
                } else if (info.status == 4) {
                    ToastUtil.showShort("您已购买本月此班次车票，请勿重复购买");
                }
            }
        });
        if (isSeason) {
            // Season mode starts with every selectable month chosen, by toggling from row 0, which
            // is unselected after a fresh load.
            selectAllTicket(0);
        }
    }

    /**
     * Flips every status-1 month to the opposite of the tapped row's isSelect and mirrors the
     * change in selectMonthDate. For example, if the tapped row is unselected, all selectable
     * months become selected, are put in the map, and the season price is shown. Any month that is
     * not status 1 disables the submit button.
     */
    private void selectAllTicket(int position) {
        List<LineMonthScheduleInfo> list = monthTicketAdapter.getDataList();
        if (list.isEmpty()) {
            return;
        }
        boolean isSelect = list.get(position).isSelect;
        if (isSelect) {
            // Once a non-selectable month has disabled the submit button, a selected season cannot
            // be deselected; further taps on a selected row do nothing.
            if (!btSubmitOrder.isEnabled()) {
                return;
            }
        }
        for (LineMonthScheduleInfo info : list) {
            if (info.status == 1) {
                info.isSelect = !isSelect;
                if (isSelect) {
                    selectMonthDate.remove(info.month);
                } else {
                    selectMonthDate.put(info.month, info);
                }
            } else {
                btSubmitOrder.setEnabled(false);
            }
        }
        matchSeasonBuyMoneyStr(!isSelect);
        monthTicketAdapter.notifyDataSetChanged();
    }

    /**
     * Sums monthPrice and dayCount over the selected entries, then rounds the per-day average to
     * two decimals by scaling by 100, rounding, and dividing by 100. Example: 450.0 over 22 days
     * gives 45000 / 22 = 2045.45, which rounds to 2045 and shows 20.45. A zero total or zero day
     * count hides the average, which also avoids dividing by zero.
     */
    protected void matchMonthBuyMoneyStr() {
        double monthDateTotalPrice = 0;
        // This local variable shadows the field of the same name, so updating the labels never
        // changes the count used at submission.
        int monthDateSize = 0;
        Iterator<Map.Entry<String, LineMonthScheduleInfo>> it = selectMonthDate.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, LineMonthScheduleInfo> entry =  it.next();
            LineMonthScheduleInfo info = entry.getValue();
            if (info.isSelect) {
                monthDateTotalPrice += info.monthPrice;
                monthDateSize += info.dayCount;
            }
        }
        if (monthDateTotalPrice == 0 || monthDateSize == 0) {
            tvDayCount.setVisibility(View.GONE);
        } else {
            double totalPrice = monthDateTotalPrice * 100;
            double avgPrice = Math.round(totalPrice / monthDateSize) / 100d;
            tvDayCount.setText("均价" + avgPrice + "元");
            tvDayCount.setVisibility(View.VISIBLE);
        }
        tvRealMoney.setText(monthDateTotalPrice + "");
    }

    /**
     * Season prices arrive as strings and are divided by 100 for display. The total is reset to 0
     * first, so a deselection or a missing seasonScheduleInfo shows 0.
     */
    private void matchSeasonBuyMoneyStr(boolean isSelect) {
        double monthDateTotalPrice = 0;
        tvRealMoney.setText(monthDateTotalPrice + "");
        if (!isSelect) {
            tvDayCount.setVisibility(View.GONE);
        } else {
            if (seasonScheduleInfo != null) {
                try {
                    double seasonTotalPrice = Double.valueOf(seasonScheduleInfo.priceFee);
                    tvRealMoney.setText(seasonTotalPrice / 100 + "");
                    String datePriceFee = seasonScheduleInfo.datePriceFee;
                    if (!TextUtils.isEmpty(datePriceFee)) {
                        double datePrice = Double.valueOf(datePriceFee);
                        tvDayCount.setText("均价" + datePrice / 100 + "元");
                        tvDayCount.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
        switch (token) {
            case REQUEST_GET_SCHEDULE_LIST:
                showErrorLayout();
                break;
            case REQUEST_UNPAY_ORDER:
                dismissDialog();
                ToastUtil.showShort("未能获取订单信息,请重试");
                break;
        }
    }

    /**
     * Clears the selection and resets the labels, because matchMonthBuyMoneyStr on an empty map
     * shows 0 and hides the average, then reloads the schedule. It also runs after the payment
     * screen is cancelled.
     */
    @Override
    public void onRetryClick() {
        selectMonthDate.clear();
        matchMonthBuyMoneyStr();
        if (monthTicketAdapter != null) {
            monthTicketAdapter.notifyDataSetChanged();
        }
        showLoadingLayout();
        requestLineScheduleData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBuyRule:
                String refundUrl;
                if (isPre) {
                    refundUrl = "http://jump.ridehub.example/common/load?page=presale_refund_rules";
                } else {
                    refundUrl = "http://jump.ridehub.example/common/load?page=order.refund_rules";
                }
                WebViewActivity.startThisActivity(this, "购票，退票规则", refundUrl);
                break;

            case R.id.requestOpenLine:
                String url = "http://jump.ridehub.example/common/load?page=request_open";
                WebViewActivity.startThisActivity(this, "", url + "&line_code=" + lineCode);
                handlerStatistics();
                break;

            case R.id.btSubmitOrder:
                if (selectMonthDate == null || selectMonthDate.isEmpty()) {
                    ToastUtil.showShort("请选择至少一个日期");
                } else {
                    // The map can hold only deselected entries, so submission is refused unless at
                    // least one entry still has isSelect set.
                    boolean selectMonthIsEmpty = true;
                    monthDateSize = 0;
                    totalPrice = 0;
                    ArrayList<String> monthDateStrs = new ArrayList<>();
                    Iterator<Map.Entry<String, LineMonthScheduleInfo>> it = selectMonthDate.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, LineMonthScheduleInfo> entry =  it.next();
                        LineMonthScheduleInfo info = entry.getValue();
                        if (info.isSelect) {
                            monthDateStrs.add(info.month);
                            totalPrice += info.monthPrice;
                            monthDateSize += info.dayCount;
                            selectMonthIsEmpty = false;
                        }
                    }
                    if (selectMonthIsEmpty) {
                        ToastUtil.showShort("请选择至少一个日期");
                    } else {
                        // For a season, the summed monthly prices are replaced by the season fee
                        // divided by 100; if that fee fails to parse, the summed total is kept.
                        if (isSeason) {
                            try {
                                totalPrice = Double.valueOf(seasonScheduleInfo.priceFee) / 100;
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        // Months are sorted and then joined with commas, for example entries b and
                        // a become "a,b". The trailing comma is dropped, and at least one month
                        // exists at this point.
                        Collections.sort(monthDateStrs);
                        monthDateSb = new StringBuffer();
                        for (String str : monthDateStrs) {
                            monthDateSb.append(str).append(",");
                        }
                        if (monthDateSb.length() > 0) {
                            monthDateSb.deleteCharAt(monthDateSb.length() - 1);
                        }
                        showProgressDialog("正在加载中..");
                        // The unpaid-order check must finish before payment opens; the progress
                        // dialog is dismissed in both the success and failure handlers for this
                        // token.
                        requestUnPayOrder();
                    }
                }
                break;
        }
    }

    private void handlerStatistics() {
        // Records a business event named "morebus" with value 0 whenever the extra-run link is
        // tapped.
        BusinessEventInfo eventInfo = new BusinessEventInfo("morebus", 0);
        BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
    }

    private void requestUnPayOrder() {
        UrlHttpManager.getInstance().getUnpayOrders(this, lineCode, REQUEST_UNPAY_ORDER);
    }

    private void requestOpenLine() {
        UrlHttpManager.getInstance().requestOpenLine(this, lineCode, REQUEST_OPEN_LINE);
    }

    /**
     * Puts the four values under the keys that onCreate reads back. isPre and isSeason are unboxed
     * by putExtra, so they must not be null.
     */
    public static void startThisActivity(Context context, String lineCode, LineDetailBaseInfo lineInfo, Boolean isPre, Boolean isSeason) {
        Intent intent = new Intent(context, MonthTicketActivity.class);
        intent.putExtra("lineCode", lineCode);
        intent.putExtra("lineInfo", lineInfo);
        intent.putExtra("isPre", isPre);
        intent.putExtra("isSeason", isSeason);
        context.startActivity(intent);
    }

    /**
     * Any posted RefreshPayStateChangeEvent closes this screen, whatever its contents.
     */
    public void onEvent(RefreshPayStateChangeEvent baseEvent) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reload the schedule when the user backs out of the payment screen
        if (requestCode == REQUEST_PAY_DETAIL && resultCode == RESULT_CANCELED) {
            // onRetryClick also clears the old selection; in season mode setScheduleDate then
            // selects every month again.
            onRetryClick();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here balances the register call in onCreate, so the bus stops delivering
        // events to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
