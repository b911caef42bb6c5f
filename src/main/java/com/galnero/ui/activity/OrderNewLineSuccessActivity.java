/*
 * Shows the confirmation screen after a new route is created. On creation it reads the stored home
 * and company address JSON from preferences, parses each into an AddressInfo, and fills the
 * boarding and alighting labels. Each address's time then goes into the start or end label,
 * depending on whether StartNewLineActivity.isAm reports its start time as morning. Tapping share
 * sends a share-data request tagged GET_SHARE_TOKEN, and onSuccess or onFailure later closes the
 * progress dialog and opens a ShareDialog or shows a toast. Tapping retry reopens
 * StartNewLineActivity and closes this screen.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galnero.GApp;
import com.galnero.R;
import com.galnero.data.pref.UserPrefManager;
import com.galnero.entity.AddressInfo;
import com.galnero.entity.BusinessEventInfo;
import com.galnero.methods.BusinessEventHelper;
import com.galnero.methods.Tag;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.CommonAddressParser;
import com.galnero.network.parser.ResultData;
import com.galnero.network.parser.ShareDataParser;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.dialog.ShareDialog;
import com.galnero.utils.AddressUtil;
import com.galnero.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：新建线路成功页
 */
@Tag(getTagName = "OrderNewLineSuccessActivity")
public class OrderNewLineSuccessActivity extends SecondaryActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_new_line_success);

        TextView tvOnSite = (TextView) findViewById(R.id.tvOnSite);
        TextView tvOffSite = (TextView) findViewById(R.id.tvOffSite);
        TextView tvTimeStart = (TextView) findViewById(R.id.tvTimeStart);
        TextView tvTimeEnd = (TextView) findViewById(R.id.tvTimeEnd);
        TextView tvRetry = (TextView) findViewById(R.id.tvRetry);
        findViewById(R.id.btnShare).setOnClickListener(this);
        tvRetry.setOnClickListener(this);

        try {
        //判断上下车位置是否存在
        String homeString = UserPrefManager.getPrefString("pref.key.common.address_home", "");
        String companyString = UserPrefManager.getPrefString("pref.key.common.address_company", "");

        // Both stored strings must be non-empty, or every site and time label keeps its layout
        // text; a JSONException is caught below and leaves the remaining labels unset.
        if(!TextUtils.isEmpty(homeString) && !TextUtils.isEmpty(companyString)){

            JSONObject home = new JSONObject(homeString);
            JSONObject company = new JSONObject(companyString);
            if (home != null && company != null) {
                AddressInfo homeInfo = CommonAddressParser.getCommonAddress(home);
                tvOnSite.setText(AddressUtil.getFormatAddressInfoSite(homeInfo));
                AddressInfo companyInfo = CommonAddressParser.getCommonAddress(company);
                tvOffSite.setText(AddressUtil.getFormatAddressInfoSite(companyInfo));

                // Times are written only when both addresses carry a start time. Home is written
                // first, so if both times fall in the same half of the day, company's amPmTime
                // overwrites home's in that label and the other label stays unchanged.
                if (!TextUtils.isEmpty(homeInfo.startTime) && !TextUtils.isEmpty(companyInfo.startTime)) {
                    if (StartNewLineActivity.isAm(homeInfo.startTime)) {
                        tvTimeStart.setText(homeInfo.amPmTime);
                    } else {
                        tvTimeEnd.setText(homeInfo.amPmTime);
                    }
                    if (StartNewLineActivity.isAm(companyInfo.startTime)) {
                        tvTimeStart.setText(companyInfo.amPmTime);
                    } else {
                        tvTimeEnd.setText(companyInfo.amPmTime);
                    }
                }
            }

        }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRetryClick() {

    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            // Only the share request uses this token; any other token falls to default and is
            // ignored.
            case GET_SHARE_TOKEN:
                if (resultData.isSuccess()) {
                    // A null parser is handled like an unsuccessful result, with the same toast
                    // and no dialog.
                    ShareDataParser p = (ShareDataParser) resultData.inflater();
                    if(p != null) {
                        new ShareDialog(this, p.shareTitle, p.shareChannelList, new ShareDialog.OnShareCallback() {

                            @Override
                            public void onShare(int platFormType, int result, String msg) {
                            }
                        }, true, p.shareSubTitle);
                    } else {
                        ToastUtil.showShort("获取不到分享数据,暂时无法分享");
                    }
                } else {
                    ToastUtil.showShort("获取不到分享数据,暂时无法分享");
                }
                // Dismissed after either branch so the progress dialog opened in onClick is closed
                // however the response turns out.
                dismissDialog();
                break;
            default:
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
            default:
                break;
        }
    }

    /**
     * Tags the share request in getShareData so onSuccess and onFailure can recognise its
     * response.
     */
    private static final int GET_SHARE_TOKEN = 0x01;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnShare:
                // With no user info, LoginActivity is opened instead and neither the request nor
                // the statistics event happens.
                if (GApp.instance().getUserInfo() != null) {
                    showProgressDialog("请耐心等待..");
                    getShareData();
                    // The event is saved when the tap happens, before the share response arrives,
                    // so it is recorded even if the request later fails.
                    handlerStatistics();
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.tvRetry:
                // This screen is finished after starting the new-route screen, so pressing back
                // there does not return here.
                StartNewLineActivity.startThisActivity(this);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 统计自定义下车地点的设置成功
     */
    private void handlerStatistics(){
        BusinessEventInfo eventInfo = new BusinessEventInfo("custom_done",0);
        BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
    }

    public static void startThisActivity(Activity activity) {
        // No extras are passed because this screen reads everything it shows from preferences.
        Intent intent = new Intent(activity, OrderNewLineSuccessActivity.class);
        activity.startActivity(intent);
    }

    private void getShareData() {
        // The response is delivered to onSuccess or onFailure with GET_SHARE_TOKEN, where the
        // progress dialog shown in onClick is dismissed.
        UrlHttpManager.getInstance().getShareData(this, 3, "", "", GET_SHARE_TOKEN);
    }

}
