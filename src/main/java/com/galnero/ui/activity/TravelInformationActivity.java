/*
 * Collects trip details for one line before payment: travel date, rider count, contact phone,
 * optional insurance with its passengers, invite code and agreement consent. onCreate reads the
 * line and date from the intent, fills the views, and asks the server for insurance, whose
 * successful reply uncovers the content layout. Each server call carries a token that routes its
 * reply through onSuccess or onFailure. Picking a new date chains a schedule request, the date
 * dialog, a line detail reload and a fresh insurance request. Passenger choice goes through child
 * screens whose results replace the adapter's list, and Next validates the form before opening the
 * payment screen.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnero.GApp;
import com.galnero.R;
import com.galnero.common.widget.InnerListView;
import com.galnero.entity.LineDetailBaseInfo;
import com.galnero.entity.LineScheduleInfo;
import com.galnero.entity.PassengerInfo;
import com.galnero.methods.Tag;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.LineBaseParser;
import com.galnero.network.parser.LineInsuranceParser;
import com.galnero.network.parser.LineScheduleListParser;
import com.galnero.network.parser.PassengerListParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.dialog.TravelDateSelectDialog;
import com.galnero.utils.StringUtil;
import com.galnero.utils.ToastUtil;

import java.util.ArrayList;

/**
 * Handles clicks for the form's controls in its own onClick, and gets network replies through
 * onSuccess and onFailure, keyed by the constant passed as the last argument of each
 * UrlHttpManager call.
 */
@Tag(getTagName = "TravelInformationActivity")
public class TravelInformationActivity extends SecondaryActivity implements View.OnClickListener {


    /**
     * 保险信息
     */
    private static final int REQUEST_GET_LINE_INSURANCE = 0x01;
    /**
     * 常用旅客信息
     */
    private static final int REQUEST_GET_PASSENGER_LIST = 0x02;
    /**
     * 排期信息
     */
    private static final int REQUEST_GET_SCHEDULE_LIST = 0x04;

    /**
     * 线路详情信息
     */
    private static final int LINE_DETAIL_TOKEN = 0x05;

    /**
     * 选择旅客界面返回
     */
    private static final int RESULT_CHOOSE_PASSENGER = 0x01;

    /**
     * 乘车人信息界面返回
     */
    private static final int RESULT_ADD_PASSENGER = 0x02;


    private PassengerAdapter adapter;
    /**
     * Set when the fetched passenger list is non-empty or after a passenger is added; later taps
     * on the passenger row then open the chooser instead of the editor.
     */
    private boolean isHasPassenger = false;//是否添加过乘客
    /**
     * Becomes true only after a successful passenger list reply; until then, tapping the passenger
     * row fetches the list instead of opening a screen.
     */
    private boolean isHasRequestPassengerList = false;//是否已经请求过乘客列表
    /**
     * 线路对象
     */
    private LineDetailBaseInfo lineInfo;

    /**
     * 选择的排期对象
     */
    private LineScheduleInfo selectInfo;

    //选择的日期
    private String dateStr;
    //选择的日期
    private String selectDate;

    /**
     * Shown only when the line's preSaleFlag is 1.
     */
    private View llLineCard;

    private TravelDateSelectDialog travelDateSelectDialog;

    private View inviteCodeLine;

    private TextView tvCount;

    private View layoutInsurance;//保险信息view

    private TextView tvInsuranceName;

    private TextView tvInsurancePrice;

    /**
     * Tapping it fetches the schedule list, and the reply opens the date dialog.
     */
    private TextView etTravelDate;
    private TextView tvTime;
    private TextView tvOnSite;
    private TextView tvSiteLabel;//始发/途径
    private TextView tvOffSite;
    private TextView tvDesc;
    private TextView tvMoney;
    private TextView tvProtocol;

    private InnerListView passengerListView;//常用旅客列表
    private View layoutPassenger;//添加乘客view

    private ImageView ivCheckBoxInsurance;//保险复选框
    private ImageView ivCheckBoxProtocol;//协议复选框

    private String insuranceName;

    private int insurancePrice;

    private EditText etPhone;

    private EditText etInviteCode;

    private View trInviteCode;
    private ImageView ivLocationLeftFlag;//始发/途径

    /**
     * Any non-empty text blocks Next and is shown as its toast. A date pick sets or clears it, and
     * lowering the rider count rechecks it against the picked schedule.
     */
    private String ticketDesc = "";// 余票不足提示


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_information);
        setTitleView("出行信息", null);
        Intent in = getIntent();
        // The extra keys match those written by startThisActivity. A failed cast is caught and
        // leaves lineInfo null, so the screen closes just below.
        try {
            lineInfo = (LineDetailBaseInfo) in.getSerializableExtra("lineInfo");
            dateStr = in.getStringExtra("dateStr");
            selectDate = dateStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // initView must run before initData, because setViewData writes into the views that
        // initView looks up.
        if (lineInfo == null) {
            ToastUtil.showShort("线路对象为空");
            finish();
        } else {
            initView();
            initData();
        }

    }

    private void initView() {
        etPhone = (EditText) findViewById(R.id.etPhone);
        inviteCodeLine = findViewById(R.id.inviteCodeLine);
        trInviteCode = findViewById(R.id.trInviteCode);
        etInviteCode = (EditText) findViewById(R.id.etInviteCode);
        etTravelDate = (TextView) findViewById(R.id.etTravelDate);
        tvCount = (TextView) findViewById(R.id.tvCount);
        layoutInsurance = findViewById(R.id.layoutInsurance);
        tvInsuranceName = (TextView) findViewById(R.id.tvInsuranceName);
        tvInsurancePrice = (TextView) findViewById(R.id.tvInsurancePrice);
        ivCheckBoxInsurance = (ImageView) findViewById(R.id.ivCheckBoxInsurance);
        passengerListView = (InnerListView) findViewById(R.id.passengerListView);
        layoutPassenger = findViewById(R.id.layoutPassenger);
        ivCheckBoxProtocol = (ImageView) findViewById(R.id.ivCheckBoxProtocol);
        tvProtocol = (TextView) findViewById(R.id.tvProtocol);
        tvTime = (TextView) findViewById(R.id.tvTime);
        llLineCard = findViewById(R.id.llLineCard);
        tvOnSite = (TextView) findViewById(R.id.tvOnSite);
        tvSiteLabel = (TextView) findViewById(R.id.tvSiteLabel);
        tvOffSite = (TextView) findViewById(R.id.tvOffSite);
        ivLocationLeftFlag = (ImageView) findViewById(R.id.ivLocationLeftFlag);
        tvDesc = (TextView) findViewById(R.id.tvDesc);
        tvMoney = (TextView) findViewById(R.id.tvMoney);

        // The adapter starts with an empty list, so Next sees zero chosen passengers until a child
        // screen returns.
        adapter = new TravelInformationActivity.PassengerAdapter();
        passengerListView.setAdapter(adapter);
        passengerListView.setOnItemClickListener(passengerItemClickEvent);

        setInsuranceCheckBoxEvent();//设置保险复选框点击事件

        // Underlines the agreement text so it reads as a link; tapping it opens the agreement in a
        // web view.
        tvProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //下划线

        findViewById(R.id.ivCountDel).setOnClickListener(this); //减乘车人数
        findViewById(R.id.ivCountAdd).setOnClickListener(this); //加乘车人数

        tvInsuranceName.setOnClickListener(this);

        tvProtocol.setOnClickListener(this); //协议

        findViewById(R.id.layoutPassenger).setOnClickListener(this); //保险添加乘车人事件
        findViewById(R.id.btNext).setOnClickListener(this); //下一步按钮

        // A view keeps a single click listener, so this replaces the one set by
        // setInsuranceCheckBoxEvent, and checkbox taps go through the "must" check in onClick.
        ivCheckBoxInsurance.setOnClickListener(this); //保险多选框
        ivCheckBoxProtocol.setOnClickListener(this); //协议复选框

        etTravelDate.setOnClickListener(this); //选择出行日期

    }

    private void initData() {
        setViewData();//设置数据
        // The agreement box starts checked, so Next passes that check unless the user unchecks it.
        ivCheckBoxProtocol.setSelected(true);
        // The loading layout stays up until the insurance reply: success shows the content, and
        // failure shows the error layout, whose retry calls onRetryClick.
        showLoadingLayout();
        requestGetLineInsurance();//请求线路保险信息
    }

    private void setViewData() {
        // Runs at start and again after a line detail reload, so every field is rewritten from the
        // current lineInfo and dateStr.
        tvTime.setText(lineInfo.startTimeStr);
        llLineCard.setVisibility(lineInfo.preSaleFlag == 1 ? View.VISIBLE : View.GONE);
        tvOnSite.setText(lineInfo.onSiteName);
        tvOffSite.setText(lineInfo.offSiteName);
        etTravelDate.setText(dateStr);
        // An onSiteType of 1 gets the departure label and icon; any other value gets the passing
        // label and icon.
        tvSiteLabel.setText(lineInfo.onSiteType == 1 ? "-始发" : "-途径");
        ivLocationLeftFlag.setImageDrawable(lineInfo.onSiteType == 1 ? getResources().getDrawable(R.drawable.icon_departure) : getResources().getDrawable(R.drawable.icon_passing));
        tvDesc.setText(StringUtil.formatKm(lineInfo.distance) + "公里，约" + StringUtil.getFormatTime("" + lineInfo.takeTime));
        tvMoney.setText(StringUtil.getFormatPriceString(lineInfo.price));
        // Refills the phone from the logged-in user on every call, replacing anything typed before
        // a date change.
        etPhone.setText(GApp.instance().getUserInfo().mobile);
        //设置邀请码
        if (lineInfo.promoterFlag == 1) {
            // The invite code row and its divider are shown only when promoterFlag is 1.
            showInviteCodeLayout();
        } else {
            hideInviteCodeLayout();
        }
    }

    /**
     * 请求排期数据
     */
    private void requestLineScheduleData() {
        // Sends the line code and preSaleFlag as a string; the REQUEST_GET_SCHEDULE_LIST reply
        // builds the date dialog from the returned schedules.
        UrlHttpManager.getInstance().getLineScheduleListByAreaLine(TravelInformationActivity.this, lineInfo.lineCode, lineInfo.preSaleFlag + "", REQUEST_GET_SCHEDULE_LIST);
    }

    /**
     * 设置线路保险数据
     */
    private void setInsuranceData(boolean isShow, boolean isMust, boolean isDefaultSelected, String insuranceCompany
            , int insurancePrice, String priceDesc, String descUrl) {
        // Name and price are stored for the payment step only when the insurance is shown. When it
        // is hidden, the checkbox is cleared, so Next skips the passenger count check and payment
        // receives false.
        if (isShow) {
            layoutInsurance.setVisibility(View.VISIBLE);
            tvInsuranceName.setText(insuranceCompany);
            tvInsurancePrice.setText(priceDesc);

            insuranceName = insuranceCompany;
            this.insurancePrice = insurancePrice;

            ivCheckBoxInsurance.setTag(null);
            // isMust takes precedence over isDefaultSelected. In both cases the box starts checked
            // and the passenger section is shown; otherwise both are off.
            if (isMust) {
                ivCheckBoxInsurance.setSelected(true);
                // The "must" tag is what onClick checks to refuse unchecking. It is cleared
                // above on every load that shows the insurance.
                ivCheckBoxInsurance.setTag("must");
                setPassengerLayoutVisible(true);

            } else if (isDefaultSelected) {
                ivCheckBoxInsurance.setSelected(true);
                setPassengerLayoutVisible(true);
            } else {
                ivCheckBoxInsurance.setSelected(false);
                setPassengerLayoutVisible(false);
            }
            // A non-empty descUrl adds the question icon and is stored as the name's tag, which
            // onClick opens in a web view when the name is tapped.
            if (!TextUtils.isEmpty(descUrl)) {
                tvInsuranceName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_doubt_red, 0);
                tvInsuranceName.setTag(descUrl);
            } else {
                tvInsuranceName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvInsuranceName.setTag(null);
            }
        } else {
            ivCheckBoxInsurance.setSelected(false);
            layoutInsurance.setVisibility(View.GONE);
        }
    }

    private void showInviteCodeLayout() {
        inviteCodeLine.setVisibility(View.VISIBLE);
        trInviteCode.setVisibility(View.VISIBLE);
    }

    private void hideInviteCodeLayout() {
        inviteCodeLine.setVisibility(View.GONE);
        trInviteCode.setVisibility(View.GONE);
    }

    /**
     * 请求线路保险信息
     */
    private void requestGetLineInsurance() {
        // Uses dateStr, not selectDate, so after a date pick the insurance matches the new date
        // only once the line detail reply has copied selectDate into dateStr.
        UrlHttpManager.getInstance().getInsuanceInfo(TravelInformationActivity.this, lineInfo.lineId, dateStr, REQUEST_GET_LINE_INSURANCE);
    }

    /**
     * 获取常用旅客
     */
    private void getPassengerList() {
        UrlHttpManager.getInstance().getPassengerList(TravelInformationActivity.this, 1, 20, REQUEST_GET_PASSENGER_LIST);
    }

    /**
     * 保险复选框点击事件
     */
    private void setInsuranceCheckBoxEvent() {
        ivCheckBoxInsurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivCheckBoxInsurance.setSelected(!ivCheckBoxInsurance.isSelected());
                setPassengerLayoutVisible(ivCheckBoxInsurance.isSelected());
            }
        });
    }

    /**
     * 设置旅客列表显示隐藏
     */
    private void setPassengerLayoutVisible(boolean isVisible) {
        // The chosen-passenger list and the add row are shown and hidden together.
        passengerListView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        layoutPassenger.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * 获取乘车人数量
     */
    private int getTravelCount() {
        // Falls back to 1 when the count text is not an integer, after showing a toast.
        int travelCount = 1;
        try {
            travelCount = Integer.valueOf(tvCount.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showShort("出行人数格式不是数字，请输入数字！");
        }
        return travelCount;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ivCountDel: {
                // The count never drops below 1. With a schedule picked, the new count is checked
                // against its validSeat string: going from 3 to 2 with validSeat "1" keeps the
                // shortage message, while validSeat "2" clears it.
                int count = getTravelCount();
                if (count > 1) {
                    count--;
                    if (selectInfo != null) {
                        if (count > Integer.parseInt(selectInfo.validSeat)) {
                            ticketDesc = selectDate + "余票不足，请重新选择";
                        } else {
                            ticketDesc = "";
                        }
                    }
                    tvCount.setText("" + count);
                }
                break;
            }
            case R.id.ivCountAdd:
                int innerCount = getTravelCount();
                // The upper bound is the line's seatNumber.validSeat. For example, with validSeat
                // 4 and a count of 4, a toast shows and the count stays. There is no bound when
                // seatNumber is null.
                if (lineInfo.seatNumber != null && innerCount >= lineInfo.seatNumber.validSeat) {
                    ToastUtil.showShort("最多只能选" + lineInfo.seatNumber.validSeat + "人");
                    return;
                }
                innerCount++;
                tvCount.setText("" + innerCount);
                break;

            case R.id.ivCheckBoxInsurance:  // 保险多选框
                // The "must" tag is set by setInsuranceData for required insurance, so the box
                // cannot be unchecked and the passenger section stays visible.
                if (ivCheckBoxInsurance.getTag() != null
                        && ivCheckBoxInsurance.getTag() instanceof String
                        && "must".equals(ivCheckBoxInsurance.getTag())) {
                    ToastUtil.showShort("为保证出行安全，该保险为必买保险，请完善旅客信息");
                    return;
                } else {
                    // Toggles the box and shows or hides the passenger section to match.
                    ivCheckBoxInsurance.setSelected(ivCheckBoxInsurance.isSelected() ? false : true);
                    setPassengerLayoutVisible(ivCheckBoxInsurance.isSelected());
                }
                break;
            // The first tap fetches the passenger list, and the reply decides which screen opens.
            // Later taps skip the network and choose the screen from isHasPassenger.
            case R.id.layoutPassenger:
                //如果已经请求乘客列表
                if (isHasRequestPassengerList) {
                    //如果已添加乘客
                    if (isHasPassenger) {
                        // Passes null for the source list and the adapter's current selection. The
                        // first call in onSuccess does the reverse, passing the fetched list and
                        // null.
                        ChoosePassengerActivity.startThisActivityForResult(TravelInformationActivity.this, null
                                , adapter.getList(), getTravelCount(), RESULT_CHOOSE_PASSENGER);
                    } else {
                        startActivityForResult(new Intent(TravelInformationActivity.this, EditPassengerActivity.class)
                                , RESULT_ADD_PASSENGER);
                    }
                } else {
                    //请求乘车人列表
                    showProgressDialog("获取常用旅客信息，请稍候...", false);
                    // The reply under REQUEST_GET_PASSENGER_LIST closes this dialog and opens the
                    // chooser or the editor.
                    getPassengerList();
                }
                break;
            case R.id.ivCheckBoxProtocol: //选择协议
                ivCheckBoxProtocol.setSelected(ivCheckBoxProtocol.isSelected() ? false : true);
                break;
            case R.id.tvProtocol: //查看服务协议
                WebViewActivity.startThisActivity(TravelInformationActivity.this, "",
                        "http://jump.example/common/load?page=service_agreement");
                break;
            case R.id.tvInsuranceName://查看保险信息
                // The tag holds the description URL stored by setInsuranceData; with no URL the
                // tag is null and a tap does nothing.
                if (tvInsuranceName.getTag() != null && tvInsuranceName.getTag() instanceof String) {
                    String tag = (String) tvInsuranceName.getTag();
                    if (!TextUtils.isEmpty(tag)) {
                        WebViewActivity.startThisActivity(TravelInformationActivity.this, "", tag);

                    }
                }
                break;
            case R.id.etTravelDate: //选择出行日期
                // Both the success and failure replies for the schedule request dismiss this
                // dialog.
                showProgressDialog("加载中~");
                requestLineScheduleData();
                break;
            case R.id.btNext: //下一步

                // Checks run in order and stop at the first failure: ticket shortage, empty count,
                // empty phone, phone shorter than 11 characters, passenger count against rider
                // count when insured, then the agreement.
                if (!TextUtils.isEmpty(ticketDesc)) {
                    ToastUtil.showShort(ticketDesc);
                    return;
                }

                String strCount = tvCount.getText().toString();
                String phone = etPhone.getText().toString();
                if (TextUtils.isEmpty(strCount)) {
                    ToastUtil.showShort("请填写出行人数");
                    return;
                }
                // Parsed only after the empty check; non-numeric text yields 1.
                int count = getTravelCount();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showShort("请填写手机号码");
                    return;
                }
                // Only the length is checked, so any text of 11 or more characters passes.
                if (phone.length() < 11) {
                    ToastUtil.showShort("请输入正确手机号码");
                    return;
                }
                // For example, with 2 riders, the insurance checked and one chosen passenger, the
                // toast asks for 2 passengers and nothing is opened.
                if (ivCheckBoxInsurance.isSelected() && count != adapter.getCount()) {
                    ToastUtil.showShort("请选择" + count + "个旅客信息");
                    return;
                }
                if (!ivCheckBoxProtocol.isSelected()) {
                    ToastUtil.showShort("请勾选阅读协议");
                    return;
                }
                //跳转支付界面
                PaymentDetailActivity.startThisActivity(TravelInformationActivity.this, lineInfo, phone,
                        count, dateStr, ivCheckBoxInsurance.isSelected(), insuranceName, insurancePrice,
                        adapter.getList(), etInviteCode.getText().toString(),-1);
                break;
        }
    }

    private void showDateDialog() {
        // travelDateSelectDialog is built only in the schedule success reply, which is the only
        // caller of this method.
        travelDateSelectDialog.setTitle("出行日期");
        travelDateSelectDialog.setOnTravelDateSelectListener(new TravelDateSelectDialog.OnTravelDateSelectListener() {
            @Override
            public void selectDate(String date, LineScheduleInfo lineScheduleInfo) {
                // The loading layout covers the form until the line detail reply and the insurance
                // reply that follows it.
                showLoadingLayout();
                selectInfo = lineScheduleInfo;
                selectDate = date;
                // The detail request is sent before the ticket check. dateStr keeps the old date
                // until its successful reply.
                requestLineBaseInfo(lineInfo.lineCode, selectDate);

                ticketDesc = "";
                if (selectInfo != null) {
                    // Status 1 compares validSeat with the rider count: for example, validSeat "1"
                    // with 2 riders gives the shortage message. Status 2 clears the message, and
                    // status 3 reports sold out. Any other status leaves the message cleared by
                    // the reset above.
                    switch (selectInfo.ticketStatus) {
                        case 1:
                            int travelCount = getTravelCount();
                            if (Integer.parseInt(selectInfo.validSeat) < travelCount) {
                                ticketDesc = selectDate + "余票不足，请重新选择";
                            } else {
                                ticketDesc = "";
                            }
                            break;
                        case 2:
                            ticketDesc = "";
                            break;
                        case 3:
                            ticketDesc = selectDate + "车票已售罄，请重新选择";
                            break;
                    }
                    if (!TextUtils.isEmpty(ticketDesc)) {
                        ToastUtil.showShort(ticketDesc);
                    }
                }
            }
        });
        travelDateSelectDialog.getDialog().show();
    }

    @Override
    public void onRetryClick() {
        // Re-renders from the current lineInfo and dateStr and requests insurance again, which is
        // the same path as the first load.
        initData();
    }

    // 重新获取线路详情信息
    private void requestLineBaseInfo(String lineCode, String startDate) {
        // Its reply under LINE_DETAIL_TOKEN replaces lineInfo and commits the picked date.
        UrlHttpManager.getInstance().getLineBaseInfo(TravelInformationActivity.this, lineCode, startDate, LINE_DETAIL_TOKEN);
    }

    @Override
    public void onSuccess(ResultData result, int loadTaskID, int responseToken) {
        switch (responseToken) {
            case REQUEST_GET_LINE_INSURANCE:
                if (result.isSuccess()) {
                    // Showing the content here ends the loading layout started by initData or by a
                    // date pick.
                    showContentLayout();
                    LineInsuranceParser parser = (LineInsuranceParser) result.inflater();
                    setInsuranceData(parser.isShow, parser.isMust, parser.isDefaultSelected, parser.name,
                            parser.price, parser.priceDesc, parser.descUrl);
                } else {
                    // Clearing the box on a failed reply means Next will not require passengers
                    // while the error layout is up.
                    ivCheckBoxInsurance.setSelected(false);
                    showErrorLayout();
                    setErrorLayoutTextView(result.getDataStr() + "\n错误码：" + result.code);
                }
                break;
            case REQUEST_GET_PASSENGER_LIST:
                dismissDialog();
                // The parser is created before the success check and read only on success.
                PassengerListParser parser = (PassengerListParser) result.inflater();
                if (result.isSuccess()) {
                    isHasRequestPassengerList = true;
                    // A non-empty list opens the chooser with the fetched passengers; an empty one
                    // opens the editor to add the first passenger.
                    if (parser.passengerList != null && parser.passengerList.size() > 0) {
                        isHasPassenger = true;
                        ChoosePassengerActivity.startThisActivityForResult(TravelInformationActivity.this
                                , parser.passengerList, null, getTravelCount(), RESULT_CHOOSE_PASSENGER);
                    } else {
                        startActivityForResult(new Intent(TravelInformationActivity.this, EditPassengerActivity.class)
                                , RESULT_ADD_PASSENGER);
                    }
                } else {
                    ToastUtil.showShort(result.getMsg() + "返回错误码：" + result.code);
                }
                break;
            case REQUEST_GET_SCHEDULE_LIST:
                dismissDialog();
                if (result.isSuccess()) {
                    LineScheduleListParser lp = (LineScheduleListParser) result.inflater();
                    // A new dialog is built from each schedule reply, so its dates reflect the
                    // latest fetch.
                    travelDateSelectDialog = new TravelDateSelectDialog(TravelInformationActivity.this, lp.scheduleList);
                    showDateDialog();
                } else {
                    ToastUtil.showShort(result.getMsg() + "[" + result.code + "]");
                }
                break;
            case LINE_DETAIL_TOKEN:
                if (result.isSuccess()) {
                    LineBaseParser parser1 = (LineBaseParser) result.inflater();
                    // Replaces the line with the server copy for the picked date, copies
                    // selectDate into dateStr, re-renders, and then requests insurance for the new
                    // date; that reply brings back the content layout.
                    lineInfo = parser1.lineInfo;
                    dateStr = selectDate;
                    setViewData();
                    requestGetLineInsurance();//请求线路保险信息
                } else {
                    ToastUtil.showShort(result.getMsg() + "[" + result.code + "]");
                    showErrorLayout();
                    setErrorLayoutTextView(result.getMsg() + "\n错误码：" + result.code);
                }
                break;
        }

    }

    @Override
    public void onFailure(int errorNo, String strMsg, int loadTaskID, int responseToken, BaseError error) {
        // Insurance and line detail failures show the error layout, whose retry reruns initData.
        // Passenger and schedule failures only close the progress dialog and show a toast.
        switch (responseToken) {
            case REQUEST_GET_LINE_INSURANCE:
                showErrorLayout();
                setErrorLayoutTextView("网络错误，错误码：" + errorNo + "\n错误信息：" + strMsg);
                break;
            case REQUEST_GET_PASSENGER_LIST:
                dismissDialog();
                ToastUtil.showShort("获取常用旅客信息出错，请重试");
                break;

            case REQUEST_GET_SCHEDULE_LIST:
                dismissDialog();
                ToastUtil.showShort("出行日期获取失败!\n请点击重试");
                break;

            case LINE_DETAIL_TOKEN:
                showErrorLayout();
                setErrorLayoutTextView("网络错误，错误码：" + errorNo + "\n错误信息：" + strMsg);
                break;
        }

    }


    /**
     * Tapping any row reopens the chooser with the current selection; the tapped position is not
     * used.
     */
    private AdapterView.OnItemClickListener passengerItemClickEvent = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ChoosePassengerActivity.startThisActivityForResult(TravelInformationActivity.this, null
                    , adapter.getList(), getTravelCount(), RESULT_CHOOSE_PASSENGER);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request codes are the RESULT_ constants passed to startActivityForResult; results
        // other than RESULT_OK leave the selection unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESULT_CHOOSE_PASSENGER://选择旅客界面返回
                if (resultCode == Activity.RESULT_OK) {
                    // The returned list replaces the whole selection. A null list is stored as is,
                    // and getCount then reports 0.
                    ArrayList<PassengerInfo> list = (ArrayList<PassengerInfo>) data.getSerializableExtra("passengerList");
                    if (list == null || list.size() == 0) {
                        passengerListView.setVisibility(View.GONE);
                    } else {
                        passengerListView.setVisibility(View.VISIBLE);
                    }
                    adapter.refreshList(list);
                }
                break;
            case RESULT_ADD_PASSENGER://添加旅客返回
                if (resultCode == Activity.RESULT_OK) {
                    PassengerInfo info = (PassengerInfo) data.getSerializableExtra("passenger");
                    if (info == null) {
                        passengerListView.setVisibility(View.GONE);
                    } else {
                        passengerListView.setVisibility(View.VISIBLE);
                    }
                    // The added passenger becomes the only selection, and isHasPassenger makes the
                    // next tap open the chooser.
                    ArrayList<PassengerInfo> list = new ArrayList<>();
                    list.add(info);
                    adapter.refreshList(list);
                    isHasPassenger = true;
                }
                break;
        }
    }


    /**
     * Holds the chosen passengers. Next compares their count with the rider count and passes the
     * list to payment, and the chooser receives it as the current selection.
     */
    private class PassengerAdapter extends BaseAdapter {

        private ArrayList<PassengerInfo> list = new ArrayList<>();

        @Override
        public int getCount() {
            // Tolerates a null list, since refreshList stores whatever list it receives.
            return list == null ? 0 : list.size();
        }

        @Override
        public PassengerInfo getItem(int i) {
            return list == null ? null : list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Inflates a new row on every call without reusing the recycled view, showing the name
            // and ID card number.
            View v = LayoutInflater.from(TravelInformationActivity.this).inflate(R.layout.item_travel_information_passenger_list, null);
            TextView tvName = (TextView) v.findViewById(R.id.tvName);
            TextView tvIdCard = (TextView) v.findViewById(R.id.tvIdCard);
            PassengerInfo info = getItem(i);
            tvName.setText(info.name);
            tvIdCard.setText("身份证号 " + info.idCard);

            return v;
        }

        public void refreshList(ArrayList<PassengerInfo> list) {
            // Keeps the caller's list object itself, so later changes to it show after the next
            // refresh.
            this.list = list;
            notifyDataSetChanged();
        }

        public ArrayList<PassengerInfo> getList() {
            return list;
        }
    }

    /**
     * Writes the "lineInfo" and "dateStr" extras that onCreate reads; a missing line makes the new
     * screen close at once.
     */
    public static void startThisActivity(Activity activity, LineDetailBaseInfo info, String dateStr) {
        Intent intent = new Intent(activity, TravelInformationActivity.class);
        intent.putExtra("lineInfo", info);
        intent.putExtra("dateStr", dateStr);
        activity.startActivity(intent);
    }

}
