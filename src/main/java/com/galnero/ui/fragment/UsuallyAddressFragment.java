/*
 * Edits the user's commute profile: a home and a company address, a morning departure time
 * (homeTime) and an afternoon departure time (companyTime), and submits them to the server.
 * initData first fills the screen from two JSON strings cached in preferences, then requests the
 * server copy. The reply to that request overwrites the fields, caches them again through saveData
 * and disables the submit button. Addresses come back from SelectAddressActivity through
 * onActivityResult, and times come from AmPmTimeSelectDialog callbacks; either one enables the
 * button. Submitting runs the checks in onClick and then requestNewLine. On success it caches the
 * data, shows a dialog and finishes the activity shortly after.
 */
package com.galnero.ui.fragment;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.common.utils.TimeUtil;
import com.galnero.data.pref.UserPrefManager;
import com.galnero.data.statistics.StatisticsUtils;
import com.galnero.entity.AddressInfo;
import com.galnero.entity.CommuterTimeInfo;
import com.galnero.methods.MyLocationManager;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.CommonAddressParser;
import com.galnero.network.parser.CommuterTimeParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.activity.SelectAddressActivity;
import com.galnero.ui.activity.StartNewLineActivity;
import com.galnero.ui.base.BaseFragment;
import com.galnero.ui.dialog.AmPmTimeSelectDialog;
import com.galnero.ui.dialog.CallBackResultDialog;
import com.galnero.utils.AddressUtil;
import com.galnero.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UsuallyAddressFragment extends BaseFragment implements View.OnClickListener, UrlHttpListener {
  public static final String           TAG                     = UsuallyAddressFragment.class.getName();
  /**
   * Request codes for SelectAddressActivity, matched in onActivityResult to decide which address
   * the result fills.
   */
  private static final int             HOME_CODE               = 1;
  private static final int             COMPANY_CODE            = 0;
  /**
   * Sent as both the task id and the token of the submit request. It shares the value 0 with
   * COMPANY_CODE, but one is a network token and the other an activity request code, so they never
   * meet.
   */
  private static final int             REQUEST_USUALLY_ADDRESS = 0;
  private static final int             TOKEN_GET_COMMUTER_TIME = 2;
  private View                         flHomeLocation;
  private View                         flCompanyLocation;
  private TextView                     tvCompanyLocation;
  private TextView                     tvHomeLocation;
  private Button                       btStartNewLine;
  private View flHomeTime;
  private View flCompanyTime;
  private TextView  tvHomeTime;
  private TextView  tvCompanyTime;
  /**
   * 24-hour "HH:mm" string sent as the home-side time; the submit checks require it to be
   * non-empty.
   */
  private String                       homeTime;
  private AddressInfo                  homeInfo;
  private CommonAddressParser          commonAddressParser;
  private CommuterTimeParser           commuterTimeParser;
  /**
   * 24-hour "HH:mm" string sent as the company-side time, filled from the afternoon dialog or from
   * cached or server data.
   */
  private String                       companyTime;
  private AddressInfo                  companyInfo;
  private AmPmTimeSelectDialog         homeTimeSelectDialog;
  private AmPmTimeSelectDialog         companyTimeSelectDialog;
  private static final int TOKEN_GET_COMMON_ADDRESS = 4;
  /**
   * Bound to the looper of the thread that constructs the fragment; used only for the delayed
   * finish after a successful submit.
   */
  private Handler mHandler = new Handler();

  public static UsuallyAddressFragment newInstance() {
    UsuallyAddressFragment fragment = new UsuallyAddressFragment();
    return fragment;
  }

  @Override
  protected View initView(LayoutInflater inflater) {
    // 初始化视图
    View view = inflater.inflate(R.layout.fragment_usually_address, null);
    findView(view);
    return view;
  }

  @Override
  protected void initData() {
    try {
      // 读取本地保存的地址信息
      String homeString = UserPrefManager.getPrefString("pref.key.common.address_home", "");
      String companyString = UserPrefManager.getPrefString("pref.key.common.address_company", "");
      // If either cached side is missing, the cache is skipped and only the server fetch runs.
      if (TextUtils.isEmpty(homeString) || TextUtils.isEmpty(companyString)) {//如果有为空的，就重新请求
        // 获取公司与家庭的详细地址信息
        requestCommonAddress();
        return;
      }
      JSONObject home = new JSONObject(homeString);
      JSONObject company = new JSONObject(companyString);
      if (home == null || company == null) {
        requestCommonAddress();
        return;
      }
      homeInfo = CommonAddressParser.getCommonAddress(home);
      tvHomeLocation.setText(AddressUtil.getFormatAddressInfoSite(homeInfo));

      companyInfo = CommonAddressParser.getCommonAddress(company);
      tvCompanyLocation.setText(AddressUtil.getFormatAddressInfoSite(companyInfo));

      //设置时间
      if (StartNewLineActivity.isAm(homeInfo.startTime)) {//是上午时间
        tvHomeTime.setText(homeInfo.amPmTime);
        homeTime = homeInfo.startTime;
      } else {
        tvCompanyTime.setText(homeInfo.amPmTime);
        companyTime = homeInfo.startTime;
      }
      if (StartNewLineActivity.isAm(companyInfo.startTime)) {//是上午时间
        tvHomeTime.setText(companyInfo.amPmTime);
        homeTime = companyInfo.startTime;
      } else {
        tvCompanyTime.setText(companyInfo.amPmTime);
        companyTime = companyInfo.startTime;
      }

    } catch (JSONException e) {
      e.printStackTrace();
    }
    // The button stays off until the user changes an address or a time; setBtStartNewLineCanClick
    // turns it back on.
    btStartNewLine.setEnabled(false);
    requestCommonAddress();
  }

  private void requestCommuterTime() {
    UrlHttpManager.getInstance().getCommuterTime(this, TOKEN_GET_COMMUTER_TIME);
  }

  private void requestCommonAddress() {
    UrlHttpManager.getInstance().getCommonAddress(this, TOKEN_GET_COMMON_ADDRESS);
  }

  private void findView(View v) {
    homeTimeSelectDialog = new AmPmTimeSelectDialog(getActivity(), 1);
    homeTimeSelectDialog.setDefaultTime(1, 9, 0);
    companyTimeSelectDialog = new AmPmTimeSelectDialog(getActivity(), 2);
    companyTimeSelectDialog.setDefaultTime(2, 6, 0);

    flHomeLocation = v.findViewById(R.id.flHomeLocation);
    flCompanyLocation = v.findViewById(R.id.flCompanyLocation);
    tvCompanyLocation = (TextView) v.findViewById(R.id.tvCompanyLocation);
    tvHomeLocation = (TextView) v.findViewById(R.id.tvHomeLocation);
    btStartNewLine = (Button) v.findViewById(R.id.btStartNewLine);
    flHomeTime = v.findViewById(R.id.flHomeTime);
    flCompanyTime = v.findViewById(R.id.flCompanyTime);
    tvHomeTime = (TextView) v.findViewById(R.id.tvHomeTime);
    tvCompanyTime = (TextView) v.findViewById(R.id.tvCompanyTime);

    btStartNewLine.setOnClickListener(this);
    flHomeLocation.setOnClickListener(this);
    flCompanyLocation.setOnClickListener(this);
    flHomeTime.setOnClickListener(this);
    flCompanyTime.setOnClickListener(this);
  }

  public void setBtStartNewLineCanClick() {
    btStartNewLine.setEnabled(true);
  }

  /**
   * 单独设置上下班地址
   */
  private void requestNewLine() {
    // Reads fields of both homeInfo and companyInfo, so both must already be set; the same token
    // value is passed as the task id and the token.
    UrlHttpManager.getInstance().setMemberCommonAddressNew(this, homeInfo.longitude, homeInfo.latitude, homeInfo.cityCode,
        homeInfo.mainAddress, homeTime,
        companyInfo.longitude, companyInfo.latitude, companyInfo.cityCode, companyInfo.mainAddress, companyTime,
        REQUEST_USUALLY_ADDRESS, REQUEST_USUALLY_ADDRESS);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btStartNewLine:
        /**
         * 1、点击保存，首先判断家与公司的地址信息是否为空，视为无效；<br>
         * 2、上下班时间是否为空，为空则进行提醒；<br>
         * 3、家与公司间是否相隔距离较近，视为无效
         */
        if (TextUtils.isEmpty(tvHomeLocation.getText().toString().trim())) {
          ToastUtil.showShort("请填写家庭地址");
        } else if (TextUtils.isEmpty(tvCompanyLocation.getText().toString().trim())) {
          ToastUtil.showShort("请填写公司地址");
        } else if (TextUtils.isEmpty(homeTime)) {
          ToastUtil.showShort("请选择上班发车时间");
        } else if (TextUtils.isEmpty(companyTime)) {
          ToastUtil.showShort("请选择下班发车时间");
        } else {
          // 判断是否距离间隔过近
          DecimalFormat df = new DecimalFormat(".0000");
          if (df.format(homeInfo.latitude).equals(df.format(companyInfo.latitude)) && df.format(homeInfo.longitude).equals(df.format(companyInfo.longitude))) {
            ToastUtil.showShort("家与公司地址太过接近，请重新选择");
          } else {
            // The progress dialog is dismissed in onSuccess or onFailure.
            showProgressDialog("请求提交中，请稍候..");
            requestNewLine();
            StatisticsUtils.handlerStatistics("info_save");
          }
        }
        break;
      case R.id.flHomeLocation:
        SelectAddressActivity.startFromThisActivity(this, "家庭住址查询", false, HOME_CODE);
        break;
      case R.id.flCompanyLocation:
        SelectAddressActivity.startFromThisActivity(this, "公司地址查询", false, COMPANY_CODE);
        break;
      case R.id.flHomeTime:
        homeTimeSelectDialog.setTitle("上班时间");
        // A new listener is set on every tap, so the latest closure handles the pick.
        homeTimeSelectDialog.setOnTimeSelectListener(new AmPmTimeSelectDialog.OnAmPmTimeSelectListener() {
          @Override
          public void selectTime(boolean isAm, int hour, int min) {
            // The home side accepts only morning times; an afternoon pick shows a toast and
            // changes nothing.
            if (!isAm) {
              ToastUtil.showShort("请选择上午的时间");
            } else {
              String formatTime = formatTime(hour, min);
              String amPmTime = (isAm ? "上午" : "下午") + " " + formatTime;
              tvHomeTime.setText(amPmTime);
              // 解析得到20:45
              homeTime = transitionToNormalTime(TimeUtil.converToDate(amPmTime, "a hh:mm"));
              if (TextUtils.isEmpty(homeTime)) {
                homeTime = transitionToNormalTime(TimeUtil.converToDate((isAm ? "AM" : "PM") + " " + formatTime, "a hh:mm"));
              }
              setBtStartNewLineCanClick();
            }
          }
        });
        homeTimeSelectDialog.getDialog().show();
        break;
      case R.id.flCompanyTime:
        companyTimeSelectDialog.setTitle("下班时间");
        companyTimeSelectDialog.setOnTimeSelectListener(new AmPmTimeSelectDialog.OnAmPmTimeSelectListener() {
          @Override
          public void selectTime(boolean isAm, int hour, int min) {
            // The company side accepts only afternoon times, the mirror of the home-time rule.
            if (isAm) {
              ToastUtil.showShort("请选择下午的时间");
            } else {
              String formatTime = formatTime(hour, min);
              String amPmTime = (isAm ? "上午" : "下午") + " " + formatTime;
              tvCompanyTime.setText(amPmTime);
              // 解析得到20:45
              companyTime = transitionToNormalTime(TimeUtil.converToDate(amPmTime, "a hh:mm"));
              if (TextUtils.isEmpty(companyTime)) {
                companyTime = transitionToNormalTime(TimeUtil.converToDate((isAm ? "AM" : "PM") + " " + formatTime, "a hh:mm"));
              }
              setBtStartNewLineCanClick();
            }
          }
        });
        companyTimeSelectDialog.getDialog().show();
        break;
    }
  }

  private String formatTime(int hour, int min) {
    String hourStr = "";
    String minStr = "";
    // Pads single-digit hours to two digits, so 9 becomes "09".
    if (hour < 10) {
      hourStr = "0" + hour;
    } else {
      hourStr = "" + hour;
    }
    if (min < 10) {
      minStr = min + "0";
    } else {
      minStr = "";
    }

    return hourStr + ":" + minStr;
  }

  /**
   * Formats as 24-hour "HH:mm", so an afternoon 8:45 becomes "20:45".
   */
  private String transitionToNormalTime(Date date) {
    String time = TimeUtil.dateFormatToString(date, "HH:mm");
    return time;
  }

  @Override
  public void onSuccess(final ResultData resultData, int taskId, int token) {
    // Callbacks can arrive after the fragment has left its activity; in that case they are
    // ignored.
    if (getActivity() == null) {
      return;
    }
    dismissDialog();
    if (token == REQUEST_USUALLY_ADDRESS) {
      if (resultData.isSuccess()) { // 设置成功
        // startTime is copied in and cached only after the server accepts, so the cache matches
        // what was submitted.
        homeInfo.startTime = homeTime;
        companyInfo.startTime = companyTime;
        saveData();
        btStartNewLine.setEnabled(false);
        CallBackResultDialog.showSuccessDialog(getActivity(), "信息提交成功！", "");
        // The delay is the dialog's dismiss time plus 200 ms, so the success dialog finishes
        // before the screen closes. getActivity is checked again because the fragment may detach
        // in the meantime.
        mHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (getActivity() != null) {
              getActivity().finish();
            }
          }
        }, CallBackResultDialog.getDismissTime() + 200);
      } else { // 设置失败
        CallBackResultDialog.showFailureDialog(getActivity(), "信息提交失败！", resultData.getMsg());
      }
    } else if (token == TOKEN_GET_COMMUTER_TIME) {
      if (resultData.isSuccess()) {
        commuterTimeParser = (CommuterTimeParser) resultData.inflater();
      }
    } else if (token == TOKEN_GET_COMMON_ADDRESS) {
      if (resultData.isSuccess()) {
        CommonAddressParser commonAddressParser = (CommonAddressParser) resultData.inflater();
        // Server values replace the cached ones. A null entry keeps the cached one, so the older
        // preference stays.
        if (commonAddressParser.homeInfo != null) {
          homeInfo = commonAddressParser.homeInfo;
        }
        if (commonAddressParser.companyInfo != null) {
          companyInfo = commonAddressParser.companyInfo;
        }
        // Caches the merged result, so the next initData starts from the latest server data.
        saveData();//重新保存数据
        //设置上下班地址
        if (homeInfo != null) {
          tvHomeLocation.setText(AddressUtil.getFormatAddressInfoSite(homeInfo));
          // Only a non-empty server startTime replaces the shown time, so an empty one leaves the
          // current time as it is.
          if (!TextUtils.isEmpty(homeInfo.startTime)) {
            tvHomeTime.setText(homeInfo.amPmTime);
            homeTime = homeInfo.startTime;
          }
        }
        if (companyInfo != null) {
          tvCompanyLocation.setText(AddressUtil.getFormatAddressInfoSite(companyInfo));
          if (!TextUtils.isEmpty(companyInfo.startTime)) {
            tvCompanyTime.setText(companyInfo.amPmTime);
            companyTime = companyInfo.startTime;
          }
        }
        // Disabled again because the screen now matches the server copy.
        btStartNewLine.setEnabled(false);
      }
    }
  }

  /**
   * Each side is written only when it is non-null, so a null side keeps its earlier preference
   * value.
   */
  public void saveData() {
    if (homeInfo != null) {
      UserPrefManager.setPrefString("pref.key.common.address_home", homeInfo.toString());
    }
    if (companyInfo != null) {
      UserPrefManager.setPrefString("pref.key.common.address_company", companyInfo.toString());
    }
  }

  private void setCommuterTime(List<CommuterTimeInfo> commuterTimeList) {
    ArrayList<String> goTimeList = new ArrayList<>();
    ArrayList<String> backTimeList = new ArrayList<>();
    for (int i = 0, size = commuterTimeList.size(); i < size; i++) {
      CommuterTimeInfo info = commuterTimeList.get(i);
      if (info.type == 1) {
        goTimeList.add(info.startTime);
      } else if (info.type == 2) {
        backTimeList.add(info.startTime);
      }
    }

  }

  @Override
  public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
    if (getActivity() == null) {
      return;
    }
    dismissDialog();
    // Only a failed submit shows a dialog; failed fetches just dismiss the progress dialog.
    if (token == REQUEST_USUALLY_ADDRESS) {
      if (getActivity() == null) {
        return;
      }
      CallBackResultDialog.showFailureDialog(getActivity(), "信息提交失败！", "");
    }
  }

  /**
   * Reloads the cached values and fetches the server copy again.
   */
  public void onRetryClick() {
    initData();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // When no Intent comes back, both addresses stay unchanged.
    if (data != null) {
      switch (requestCode) {
      case COMPANY_CODE:
        // The picked AddressInfo replaces the whole company object, including any startTime it
        // held before.
        companyInfo = (AddressInfo) data.getSerializableExtra("address");
        // The marker prefix "[我的位置]" is 6 characters long, so substring(6) removes exactly it and
        // keeps the rest of the address.
        if (companyInfo.mainAddress.startsWith("[我的位置]")) {
          companyInfo.mainAddress = companyInfo.mainAddress.substring(6, companyInfo.mainAddress.length());
        }
        // Shows the city name, a space and the address when a city code is present; otherwise it
        // shows the address alone.
        tvCompanyLocation.setText(TextUtils.isEmpty(companyInfo.cityCode) ? companyInfo.mainAddress : (MyLocationManager.getInstance()
            .getCityCn(companyInfo.cityCode) + " " + companyInfo.mainAddress));
        setBtStartNewLineCanClick();
        break;
      case HOME_CODE:
        homeInfo = (AddressInfo) data.getSerializableExtra("address");
        if (homeInfo.mainAddress.startsWith("[我的位置]")) {
          homeInfo.mainAddress = homeInfo.mainAddress.substring(6, homeInfo.mainAddress.length());
        }
        tvHomeLocation.setText(TextUtils.isEmpty(homeInfo.cityCode) ? homeInfo.mainAddress : (MyLocationManager.getInstance().getCityCn(homeInfo.cityCode) + " " + homeInfo.mainAddress));
        setBtStartNewLineCanClick();
        break;
      }
    }
  }

}
