/*
 * Lets the user choose a home (boarding) address, a company (drop-off) address, a morning time and
 * an afternoon time, then submits them to the server to ask for a custom commute line. onCreate
 * binds the views and then restores previously saved addresses and times from preferences. Taps
 * open the address picker, whose result comes back through onActivityResult, or open one of the
 * two time dialogs; all of these write into homeInfo, companyInfo, homeStartTime and
 * companyStartTime. Submitting validates those values, sends them, and on a successful response
 * saves both addresses and opens the success screen.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.galnero.R;
import com.galnero.common.utils.TimeUtil;
import com.galnero.data.pref.UserPrefManager;
import com.galnero.data.statistics.StatisticsUtils;
import com.galnero.entity.AddressInfo;
import com.galnero.entity.BusinessEventInfo;
import com.galnero.methods.BusinessEventHelper;
import com.galnero.methods.MyLocationManager;
import com.galnero.methods.Tag;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.CommonAddressParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.dialog.AmPmTimeSelectDialog;
import com.galnero.utils.AddressUtil;
import com.galnero.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@Tag(getTagName = "StartNewLineActivity")
public class StartNewLineActivity extends SecondaryActivity implements View.OnClickListener {

	private static final int REQUEST_START_NEW_LINE = 0;

	/**
	 * Request codes for the address picker; onActivityResult uses them to tell whether a returned
	 * address is the company end or the home end.
	 */
	private static final int COMPANY_CODE = 0;

	private static final int HOME_CODE = 1;

	/**
	 * Token passed with the submit request; onSuccess reacts only to responses carrying this
	 * token.
	 */
	private static final int REQUEST_USUALLY_ADDRESS = 3;

	private TextView tvOnSite;

	private TextView tvOffSite;

	private Button btStartNewLine;

	private TextView tvTimeStart;

	private TextView tvTimeEnd;

	private TimePicker mTimePicker;

	/**
	 * Null until restored in initData or returned by the picker; submitting dereferences both
	 * address objects.
	 */
	private AddressInfo homeInfo;

	private AddressInfo companyInfo;

	/**
	 * Morning time as 24-hour "HH:mm", sent as the home start time.
	 */
	private String homeStartTime;

	/**
	 * Afternoon time as 24-hour "HH:mm", sent as the company start time.
	 */
	private String companyStartTime;

	private TextView tvKnow;
	/**
	 * Created once in findView, with mode 1 for morning and 2 for afternoon; each tap replaces the
	 * dialog's listener before showing it.
	 */
	private AmPmTimeSelectDialog amTimeSelectDialog;
	private AmPmTimeSelectDialog pmTimeSelectDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_new_line);
		findView();
		// initData writes into the views, so it must run after findView has bound them.
		initData();
	}

	private void findView() {
		setTitleView("发起我的定制班车", null);
		amTimeSelectDialog = new AmPmTimeSelectDialog(this, 1);
		pmTimeSelectDialog = new AmPmTimeSelectDialog(this, 2);
		tvOnSite = (TextView) findViewById(R.id.tvOnSite);
		tvOffSite = (TextView) findViewById(R.id.tvOffSite);
		btStartNewLine = (Button) findViewById(R.id.btStartNewLine);
		tvTimeStart = (TextView) findViewById(R.id.tvTimeStart);
		tvTimeEnd = (TextView) findViewById(R.id.tvTimeEnd);
		tvKnow = (TextView) findViewById(R.id.tvKnow);
		tvOnSite.setOnClickListener(this);
		tvOffSite.setOnClickListener(this);
		btStartNewLine.setOnClickListener(this);
		tvTimeStart.setOnClickListener(this);
		tvTimeEnd.setOnClickListener(this);
		tvKnow.setOnClickListener(this);
	}

	private void initData() {
		try {
			// These keys are shared with saveData, which stores each address's string form; here
			// that string is parsed back as JSON.
			String homeString = UserPrefManager.getPrefString("pref.key.common.address_home", "");
			String companyString = UserPrefManager.getPrefString("pref.key.common.address_company", "");

			// 本地没有地址不需要设置
			if (TextUtils.isEmpty(homeString) || TextUtils.isEmpty(companyString)) {
				return;
			}

			JSONObject home = new JSONObject(homeString);
			JSONObject company = new JSONObject(companyString);

			if (home != null && company != null) {
				homeInfo = CommonAddressParser.getCommonAddress(home);
				tvOnSite.setText(AddressUtil.getFormatAddressInfoSite(homeInfo));
				companyInfo = CommonAddressParser.getCommonAddress(company);
				tvOffSite.setText(AddressUtil.getFormatAddressInfoSite(companyInfo));

				// When either saved address lacks a start time, no time is restored and the user
				// has to pick both.
				if (TextUtils.isEmpty(homeInfo.startTime) || TextUtils.isEmpty(companyInfo.startTime)) {

				} else {
					// Saved times are routed by isAm, not by which address holds them. For
					// example, home "08:30" and company "18:00" give homeStartTime "08:30" and
					// companyStartTime "18:00". If both fall in the same half of the day, the
					// company check runs second and overwrites.
					if (isAm(homeInfo.startTime)) {
						tvTimeStart.setText("公司上班时间： " + homeInfo.amPmTime);
						homeStartTime = homeInfo.startTime;
					} else {
						tvTimeEnd.setText("公司下班时间： " + homeInfo.amPmTime);
						companyStartTime = homeInfo.startTime;
					}

					if (isAm(companyInfo.startTime)) {
						tvTimeStart.setText("公司上班时间： " + companyInfo.amPmTime);
						homeStartTime = companyInfo.startTime;
					} else {
						tvTimeEnd.setText("公司下班时间： " + companyInfo.amPmTime);
						companyStartTime = companyInfo.startTime;
					}
				}

			}
		} catch (JSONException e) {
			// Malformed stored JSON is only logged, and the screen stays empty for manual entry.
			e.printStackTrace();
		}

	}

	/**
	 * Prefix test on a zero-padded 24-hour string: "09:30" and "11:59" return true, while "12:00"
	 * and "18:00" return false. Callers must pass a non-null string.
	 */
	public static boolean isAm(String time) {
		if (time.startsWith("0") || time.startsWith("10") || time.startsWith("11")) {
			return true;
		}
		return false;
	}

	private void requestNewLine() {

		// 执行请求开通地址
		UrlHttpManager.getInstance().setMemberCommonAddressNew(this, homeInfo.longitude, homeInfo.latitude,
				homeInfo.cityCode, homeInfo.mainAddress, homeStartTime, companyInfo.longitude, companyInfo.latitude,
				companyInfo.cityCode, companyInfo.mainAddress, companyStartTime, 1, REQUEST_USUALLY_ADDRESS);
	}

	/**
	 * 根据经纬度构建逆地理编码查询
	 * 
	 * @param latLonPoint
	 */
	public void getAddressDetail(LatLonPoint latLonPoint) {

		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系

	}

	@Override
	public void onClick(View v) {
		// The on-site view uses HOME_CODE and the off-site view uses COMPANY_CODE, which
		// onActivityResult matches.
		Intent searchIntent = new Intent(StartNewLineActivity.this, SelectAddressActivity.class);
		// One picker intent is shared by both address views; only the request code tells their
		// results apart.
		switch (v.getId()) {
		case R.id.tvOnSite:
			startActivityForResult(searchIntent, HOME_CODE);
			break;
		case R.id.tvOffSite:
			startActivityForResult(searchIntent, COMPANY_CODE);
			break;
		case R.id.tvTimeStart:
			amTimeSelectDialog.setTitle("选择时间");
			amTimeSelectDialog.setDefaultTime(1, 9, 0);
			amTimeSelectDialog.setOnTimeSelectListener(new AmPmTimeSelectDialog.OnAmPmTimeSelectListener() {

				@Override
				public void selectTime(boolean isAm, int hour, int min) {
					// An afternoon pick in the morning dialog is rejected with a toast, and the
					// previous value is kept.
					if (!isAm) {
						ToastUtil.showShort("请选择上午的时间");
						return;
					}
					String formatTime = formatTime(hour, min);
					String amPmTime = (isAm ? "上午" : "下午") + " " + formatTime;
					tvTimeStart.setText("公司上班时间： " + amPmTime);
					// The label carries localized am/pm words, so parsing with the "a" pattern may
					// fail on some locales. If the result is empty, the parse is retried with
					// "AM"/"PM".
					homeStartTime = transitionToNormalTime(TimeUtil.converToDate(amPmTime, "a hh:mm"));
					if (TextUtils.isEmpty(homeStartTime)) {
						homeStartTime = transitionToNormalTime(TimeUtil.converToDate((isAm ? "AM" : "PM") + " "
								+ formatTime, "a hh:mm"));
					}
				}
			});
			amTimeSelectDialog.getDialog().show();
			break;
		case R.id.tvTimeEnd:
			pmTimeSelectDialog.setTitle("选择时间");
			pmTimeSelectDialog.setDefaultTime(2, 6, 0);
			pmTimeSelectDialog.setOnTimeSelectListener(new AmPmTimeSelectDialog.OnAmPmTimeSelectListener() {

				@Override
				public void selectTime(boolean isAm, int hour, int min) {
					// A morning pick in the afternoon dialog is rejected with a toast.
					if (isAm) {
						ToastUtil.showShort("请选择下午的时间");
						return;
					}

					String formatTime = formatTime(hour, min);
					String amPmTime = (isAm ? "上午" : "下午") + " " + formatTime;
					tvTimeEnd.setText("公司下班时间： " + amPmTime);
					// Example: picking afternoon 6:00 gives formatTime "06:00", label "下午 06:00",
					// and a parsed result of companyStartTime "18:00".
					companyStartTime = transitionToNormalTime(TimeUtil.converToDate(amPmTime, "a hh:mm"));
					if (TextUtils.isEmpty(companyStartTime)) {
						companyStartTime = transitionToNormalTime(TimeUtil.converToDate((isAm ? "AM" : "PM") + " "
								+ formatTime, "a hh:mm"));
					}
				}
			});
			pmTimeSelectDialog.getDialog().show();
			break;

		case R.id.tvKnow:
			RealizeOrderBusProcessActivity.startActivity(this);
			StatisticsUtils.handlerStatistics("custom_how");
			break;

		case R.id.btStartNewLine:
			// The event is recorded on every tap, before any validation runs.
			BusinessEventInfo eventInfo = new BusinessEventInfo("custom", 0);
			BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
			// Validation reads the site and time views' text, not the address fields.
			if (TextUtils.isEmpty(tvOnSite.getText().toString().trim())) {
				ToastUtil.showShort("请输入出发位置");
				return;
			}
			if (TextUtils.isEmpty(tvOffSite.getText().toString().trim())) {
				ToastUtil.showShort("请输入目的位置");
				return;
			}
			if (TextUtils.isEmpty(tvTimeStart.getText().toString())) {
				ToastUtil.showShort("请输入上班时间");
				return;
			}
			if (TextUtils.isEmpty(tvTimeEnd.getText().toString())) {
				ToastUtil.showShort("请输入下班时间");
				return;
			}
			

			// Coordinates are compared after rounding to four decimals, roughly 11 m of latitude.
			// For example, 31.23041 and 31.23039 both become "31.2304". A submission is rejected
			// only when both latitude and longitude match.
			DecimalFormat df = new DecimalFormat(".0000");

			String homeLatStr = df.format(homeInfo.latitude);
			String homeLonStr = df.format(homeInfo.longitude);
			String companyLatStr = df.format(companyInfo.latitude);
			String companyLonStr = df.format(companyInfo.longitude);

			if (homeLatStr.equals(companyLatStr) && homeLonStr.equals(companyLonStr)) {
				ToastUtil.showShort("家与公司地址太过接近，请重新选择");
				return;
			}

			// This dialog is dismissed in onSuccess or onFailure.
			showProgressDialog("请求提交中，请稍候..");

			requestNewLine();
			break;
		}
	}

	private String transitionToNormalTime(Date date) {
		// Produces the same 24-hour form that isAm expects.
		return TimeUtil.dateFormatToString(date, "HH:mm");
	}

	private String formatTime(int hour, int min) {
		String time;

		// Pads the hour to two digits, so 9 becomes "09".
		String hourStr = hour < 10 ? "0" + hour : hour + "";
		String minStr = min < 10 ? min + "0" : "";

		time = hourStr + ":" + minStr;
		return time;
	}

	private void clearHome() {
		homeInfo = null;
		tvOffSite.setText("");
	}

	private void clearCompany() {
		companyInfo = null;
		tvOnSite.setText("");
	}

	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {
		// The dialog is dismissed before the token check, so any response closes it.
		dismissDialog();
		if (token == REQUEST_USUALLY_ADDRESS) {
			if (resultData.isSuccess()) {
				// Times are copied into the addresses only after the server accepts, so the saved
				// preferences let initData restore them next time.
				homeInfo.startTime = homeStartTime;
				companyInfo.startTime = companyStartTime;
				saveData();

				OrderNewLineSuccessActivity.startThisActivity(this);
				finish();
			} else {
				// The screen stays open with its selections, so the user can submit again.
				ToastUtil.showShort(resultData.getMsg() + "[" + resultData.code + "]");

			}
		}
	}

	public void saveData() {
		if (homeInfo != null) {
			// The string form written here is parsed as JSON by initData on the next launch.
			UserPrefManager.setPrefString("pref.key.common.address_home", homeInfo.toString());
		}
		if (companyInfo != null) {
			UserPrefManager.setPrefString("pref.key.common.address_company", companyInfo.toString());
		}
	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
		dismissDialog();
		// Selections are kept, so a retry needs only another tap on the submit button.
		ToastUtil.showShort("发起定制失败!");
	}

	@Override
	public void onRetryClick() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns null data, and the earlier selection is kept.
		if (data != null) {
			switch (requestCode) {
			case COMPANY_CODE:
				companyInfo = (AddressInfo) data.getSerializableExtra("address");
				// The "[我的位置]" marker is stripped, so it appears neither on screen nor in the
				// request.
				if (companyInfo.mainAddress.contains("[我的位置]")) {
					companyInfo.mainAddress = companyInfo.mainAddress.replace("[我的位置]", "");
				}
				// Prefixes the city name when a city code is present.
				tvOffSite.setText(TextUtils.isEmpty(companyInfo.cityCode) ? companyInfo.mainAddress : MyLocationManager
						.getInstance().getCityCn(companyInfo.cityCode) + " " + companyInfo.mainAddress);

				// Copies an already-picked time into the newly returned address object.
				if (!TextUtils.isEmpty(companyStartTime)) {
					companyInfo.startTime = companyStartTime;
				}

				break;
			case HOME_CODE:
				homeInfo = (AddressInfo) data.getSerializableExtra("address");
				if (homeInfo.mainAddress.contains("[我的位置]")) {
					homeInfo.mainAddress = homeInfo.mainAddress.replace("[我的位置]", "");
				}
				tvOnSite.setText(TextUtils.isEmpty(homeInfo.cityCode) ? homeInfo.mainAddress : MyLocationManager
						.getInstance().getCityCn(homeInfo.cityCode) + " " + homeInfo.mainAddress);
				if (!TextUtils.isEmpty(homeStartTime)) {
					homeInfo.startTime = homeStartTime;
				}
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Opens this screen without extras; all state starts from preferences.
	 */
	public static void startThisActivity(Activity activity) {
		Intent startNewLineIntent = new Intent(activity, StartNewLineActivity.class);
		activity.startActivity(startNewLineIntent);
	}
}
