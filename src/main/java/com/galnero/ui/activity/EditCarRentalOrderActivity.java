/*
 * Collects the first part of a charter order: start and end addresses chosen in
 * SearchAddressActivity and returned through onActivityResult, a departure time and an optional
 * return time picked in two DateAndTimeSelectDialog instances, a passenger count and a free-text
 * note. onClick routes every tap, and the Next button checks the fields, builds a CarRentalInfo
 * and hands it to EditCarRentalPeopleActivity. The one-way or return choice in currentSelectStatus
 * decides whether the return-time row is shown, whether endTime is required and whether it is
 * copied into the order. The share icon in the title bar requests share data for a logged-in user,
 * or opens LoginActivity otherwise; the reply comes back in onSuccess or onFailure keyed by
 * GET_SHARE_TOKEN.
 */
package com.galnero.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnero.GApp;
import com.galnero.R;
import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.AddressInfo;
import com.galnero.entity.CarRentalInfo;
import com.galnero.methods.MyLocationManager;
import com.galnero.methods.Tag;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.network.parser.ShareDataParser;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.dialog.DateAndTimeSelectDialog;
import com.galnero.ui.dialog.ShareDialog;
import com.galnero.ui.view.EditTextWithDel;
import com.galnero.utils.ToastUtil;

import java.util.Date;

/**
 * Description : 编辑包车信息
 * PackageName : com.galnero.ui.activity
 */
@Tag(getTagName = "EditCarRentalOrderActivity")
public class EditCarRentalOrderActivity extends SecondaryActivity implements View.OnClickListener {

    private View flStartLocation;
    private View flEndLocation;

    private View flStartTime;
    private View flEndTime;


    private TextView tvStartLocation;    //开始结束地点
    private TextView tvEndLocation;
    private TextView tvStartTime;       //开始结束时间
    private TextView tvEndTime;

    private Button btNext;

    private View timeMiddleLine;

    private EditTextWithDel etPeopleCount;
    private EditText etDesc;

    /**
     * Two separate dialogs, one for each time row; the listener of each is attached again on every
     * tap in onClick before the dialog is shown.
     */
    private DateAndTimeSelectDialog startTimeSelectDialog;
    private DateAndTimeSelectDialog endTimeSelectDialog;

    /**
     * These values are also the trip type sent to the next screen, turned into the strings "1" and
     * "2".
     */
    private final int STATUS_SINGLE = 1; //单程
    private final int STATUS_BACK_FROM = 2;  //往返
    /**
     * Starts as return, but initData switches to one-way straight away through selectStatus.
     */
    private int currentSelectStatus = STATUS_BACK_FROM;

    private View tvSingle;
    private View tvBackFrom;

    /**
     * Request codes passed to SearchAddressActivity; onActivityResult matches them to decide which
     * address and label to fill.
     */
    private static final int RESULT_START_LOCATION_SEARCH = 5;
    private static final int RESULT_END_LOCATION_SEARCH = 6;
    /**
     * Token that marks the share-data request, so the network callbacks can tell its reply from
     * others.
     */
    private static final int GET_SHARE_TOKEN = 7;

    /**
     * 顶部右侧布局
     */
    private ImageView topRightView;
    /**
     * Set only in onActivityResult and read when Next builds the order.
     */
    private AddressInfo startInfo;
    private AddressInfo endInfo;
    /**
     * Set by formatTime after a dialog pick, to minute precision; endTime stays set even after
     * switching to one-way.
     */
    private Date startTime;
    private Date endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setTitleView so the title bar gets a non-null icon view with its click
        // listener.
        initTopRightView();
        setTitleView("填写包车订单", topRightView);
        setContentView(R.layout.activity_edit_car_rental_order);
        // findView must come before initData, because selectStatus in initData changes the views
        // it looks up.
        findView();
        initData();
    }

    private void initTopRightView() {
        topRightView = new ImageView(this);
        topRightView.setBackgroundResource(R.drawable.icon_top_right_share);
        topRightView.setOnClickListener(this);
    }

    private void initData() {
        selectStatus(STATUS_SINGLE);
        startTimeSelectDialog = new DateAndTimeSelectDialog(this);
        endTimeSelectDialog = new DateAndTimeSelectDialog(this);
    }

    private void findView() {
        flStartLocation = findViewById(R.id.flStartLocation);
        flEndLocation = findViewById(R.id.flEndLocation);
        flStartTime = findViewById(R.id.flStartTime);
        flEndTime = findViewById(R.id.flEndTime);
        tvStartLocation = (TextView) findViewById(R.id.tvStartLocation);
        tvEndLocation = (TextView) findViewById(R.id.tvEndLocation);
        tvStartTime = (TextView) findViewById(R.id.tvStartTime);
        tvEndTime = (TextView) findViewById(R.id.tvEndTime);
        timeMiddleLine = findViewById(R.id.timeMiddleLine);


        tvSingle = findViewById(R.id.tvSingle);
        tvBackFrom = findViewById(R.id.tvBackFrom);

        btNext = (Button) findViewById(R.id.btNext);

        etPeopleCount = (EditTextWithDel) findViewById(R.id.etPeopleCount);
        etDesc = (EditText) findViewById(R.id.etDesc);

        flStartLocation.setOnClickListener(this);
        flEndLocation.setOnClickListener(this);
        flStartTime.setOnClickListener(this);
        flEndTime.setOnClickListener(this);
        btNext.setOnClickListener(this);


        tvSingle.setOnClickListener(this);
        tvBackFrom.setOnClickListener(this);
    }

    @Override
    public void onRetryClick() {

    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        // Only the share request is handled; replies with other tokens are ignored.
        switch (token) {
            case GET_SHARE_TOKEN:
                dismissDialog();
                // A null parser leads to the toast in the else branch instead of a share dialog.
                ShareDataParser shareParser = (ShareDataParser) resultData.inflater();
                if (shareParser != null) {
                    ShareDialog shareDialog = new ShareDialog(this, shareParser.shareTitle,
                            shareParser.shareChannelList, new ShareDialog.OnShareCallback() {
                        @Override
                        public void onShare(int platFormType, int result, String msg) {
                        }
                    });
                }
                else {
                    ToastUtil.showShort("获取不到分享数据,暂时无法分享");
                }
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
        switch (token) {
            case GET_SHARE_TOKEN:
                dismissDialog();
                ToastUtil.showShort("网络错误");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both location rows open the same search screen and differ only in the request code
            // that comes back with the result.
            case R.id.flStartLocation:
                SearchAddressActivity.startThisActivity(this, null, false, RESULT_START_LOCATION_SEARCH);
                break;
            case R.id.flEndLocation:
                SearchAddressActivity.startThisActivity(this, null, false, RESULT_END_LOCATION_SEARCH);
                break;
            case R.id.tvSingle:
                selectStatus(STATUS_SINGLE);
                break;
            case R.id.tvBackFrom:
                selectStatus(STATUS_BACK_FROM);
                break;
            case R.id.flStartTime:
                // Passing true makes formatTime write startTime and tvStartTime; the end-time case
                // below passes false.
                startTimeSelectDialog.setOnTimeSelectListener(new DateAndTimeSelectDialog.OnTimeSelectListener() {
                    @Override
                    public void selectTime(Date date, int hour, int min) {
                        formatTime(true, date, hour, min);
                    }
                });
                startTimeSelectDialog.getDialog().show();
                break;
            case R.id.flEndTime:
                endTimeSelectDialog.setOnTimeSelectListener(new DateAndTimeSelectDialog.OnTimeSelectListener() {
                    @Override
                    public void selectTime(Date date, int hour, int min) {
                        formatTime(false, date, hour, min);
                    }
                });
                endTimeSelectDialog.getDialog().show();
                break;
            case R.id.btNext:
                // Addresses and departure time are checked through their displayed text; the
                // return time is checked through endTime and only in return mode.
                if (TextUtils.isEmpty(tvStartLocation.getText()) ||
                        TextUtils.isEmpty(tvEndLocation.getText()) ||
                        TextUtils.isEmpty(tvStartTime.getText()) ||
                        TextUtils.isEmpty(etPeopleCount.getText()) ||
                        (currentSelectStatus == STATUS_BACK_FROM && endTime == null)) {
                    ToastUtil.showShort("填写信息不完整请补全信息");
                    return;
                }

                // Rejects counts with a leading zero or a decimal point, e.g. "0", "05" or "2.5";
                // "3" passes.
                if(etPeopleCount.getText().toString().startsWith("0") || etPeopleCount.getText().toString().contains(".")){
                    ToastUtil.showShort("乘车人数不合法");
                    return;
                }

                CarRentalInfo info = new CarRentalInfo();
                if (startTime != null) {
                    info.startTime = startTime;
                    info.startTimeStr = TimeUtil.dateFormatToString(startTime, "yyyy-MM-dd HH:mm");

                    // Difference in milliseconds between departure and server time; zero or less
                    // means the departure is not in the future and the order is refused.
                    long time=(info.startTime.getTime()-TimeUtil.getServerTime());

                    if (time<=0) {
                        ToastUtil.showShort("发车时间不得早于当前时间");
                        return;
                    }
                }

                // In one-way mode a previously picked endTime is skipped, because switching modes
                // does not clear it.
                if (endTime != null && currentSelectStatus!=STATUS_SINGLE) {
                    info.endTime = endTime;
                    info.endTimeStr = TimeUtil.dateFormatToString(endTime, "yyyy-MM-dd HH:mm");

                    // The return must be strictly after the departure; equal times give 0 and are
                    // rejected.
                    long time=(info.endTime.getTime()-info.startTime.getTime());

                    if (time<=0) {
                        ToastUtil.showShort("返程时间不得早于发车时间");
                        return;
                    }
                }

                // e.g. return mode gives "2".
                info.tripType = currentSelectStatus + "";
                info.startCityCode = startInfo.cityCode;
                info.startLat = startInfo.latitude + "";
                info.startLng = startInfo.longitude + "";
                info.startPlaceDetail = startInfo.mainAddress;

                info.endCityCode = endInfo.cityCode;
                info.endLat = endInfo.latitude + "";
                info.endLng = endInfo.longitude + "";
                info.endPlaceDetail = endInfo.mainAddress;

                info.passengerCount = etPeopleCount.getText().toString();
                info.userComments = etDesc.getText().toString();

                // Compares the coordinate strings built just above, so it matches only when both
                // latitude and longitude print identically.
                if (info != null && info.startLat.equals(info.endLat) && info.startLng.equals(info.endLng)) {
                    ToastUtil.showShort("出发地和目的地不可相同");
                    return;
                }

                EditCarRentalPeopleActivity.startThisActivity(this, info);

                break;

            default:
                // The title icon has no id case of its own, so it reaches default and is matched
                // by reference.
                if (v == topRightView) {
                    if (GApp.instance().getUserInfo() != null) {
                        showProgressDialog("请耐心等待..");
                        // The progress dialog opened here is dismissed in onSuccess or onFailure
                        // when the GET_SHARE_TOKEN reply arrives.
                        UrlHttpManager.getInstance().getShareData(this, 7, "", "", GET_SHARE_TOKEN);
                    } else {
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    /**
     * Builds a "yyyy-MM-dd HH:mm" string from the dialog's date and the picked hour and minute,
     * parses it back into a Date, stores it in startTime or endTime, and shows the date, its
     * weekday and the time.
     */
    private void formatTime(boolean start, Date date, int hour, int min) {
        String hourStr = "";
        String minStr = "";
        // Pads single-digit hours, e.g. 7 becomes "07" and 14 stays "14".
        if (hour < 10) {
            hourStr = "0" + hour;
        } else {
            hourStr = hour + "";
        }
        if (min < 10) {
            minStr =  min + "0";
        } else {
            minStr = min + "";
        }

        // Only the calendar day of date is kept; the time of day comes from hour and min.
        String dateStr = TimeUtil.dateFormatToString(date, "yyyy-MM-dd");

        Date formatDate = TimeUtil.converToDate(dateStr + " " + hourStr+":"+minStr, "yyyy-MM-dd HH:mm");
        if (start) {
            startTime = formatDate;
            tvStartTime.setText(TimeUtil.dateFormatToString(formatDate, "yyyy-MM-dd") +
                    "  " + TimeUtil.getWeek(TimeUtil.dateFormatToString(formatDate, "yyyy-MM-dd"))+
                    "    " + hourStr + ":" + minStr);
        } else {
            endTime = formatDate;
            tvEndTime.setText(TimeUtil.dateFormatToString(formatDate, "yyyy-MM-dd") +
                    "  " + TimeUtil.getWeek(TimeUtil.dateFormatToString(formatDate, "yyyy-MM-dd"))+
                    "    " + hourStr + ":" + minStr);
        }
    }

    /**
     * Updates the mode, the two tab highlights and the return-time row; one-way hides that row and
     * its divider but leaves endTime as it is.
     */
    private void selectStatus(int status) {
        currentSelectStatus = status;
        tvSingle.setSelected(status == STATUS_SINGLE);
        tvBackFrom.setSelected(status == STATUS_BACK_FROM);

        if (status == STATUS_SINGLE) {
            flEndTime.setVisibility(View.GONE);
            timeMiddleLine.setVisibility(View.GONE);
        } else {
            flEndTime.setVisibility(View.VISIBLE);
            timeMiddleLine.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Used to put the city name, looked up from cityCode, in front of the chosen address.
        MyLocationManager manager=MyLocationManager.getInstance();
        switch (requestCode) {
            case RESULT_START_LOCATION_SEARCH:
                // No address is taken when the result carries no Intent or no "address" extra.
                if (data != null) {
                    startInfo = (AddressInfo) data.getSerializableExtra("address");
                    if (startInfo != null) {
                        // Changes mainAddress on the AddressInfo itself, so the text sent later as
                        // startPlaceDetail also begins with the city name.
                        startInfo.mainAddress= manager.getCityCn(startInfo.cityCode) + " " + startInfo.mainAddress;
                        tvStartLocation.setText(startInfo.mainAddress);
                    }
                }
                break;
            case RESULT_END_LOCATION_SEARCH:
                if (data != null) {
                    endInfo = (AddressInfo) data.getSerializableExtra("address");
                    if (endInfo != null) {
                        endInfo.mainAddress= manager.getCityCn(endInfo.cityCode) + " " + endInfo.mainAddress;
                        tvEndLocation.setText(endInfo.mainAddress);
                    }
                }
                break;
        }
    }
}
