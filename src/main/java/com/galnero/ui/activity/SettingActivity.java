/*
 * Settings screen that shows the app version and opens fixed web pages for purchase rules, user
 * guide, usage agreement and about. It also starts an update check and has a hidden toggle for a
 * test patch preference. The version label gets an environment suffix taken from the host address
 * and counts taps to flip that preference. A logout request is sent with LOGOUT_TOKEN; its success
 * callback takes apart the logged-in session step by step and returns to MainActivity.
 */
package com.galnero.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.galnero.GApp;
import com.galnero.R;
import com.galnero.common.data.PrefManager;
import com.galnero.common.data.UserCacheFromSDUtil;
import com.galnero.data.db.UserInfoDB;
import com.galnero.data.pref.UserPrefManager;
import com.galnero.event.LoginEvent;
import com.galnero.methods.Tag;
import com.galnero.methods.UpdateHelper;
import com.galnero.methods.chat.ChatManager;
import com.galnero.network.HttpAddress;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.utils.IntentUtils;
import com.galnero.utils.ToastUtil;
import com.galnero.utils.Utils;

import de.greenrobot.event.EventBus;

@Tag(getTagName = "SettingActivity")
public class SettingActivity extends SecondaryActivity implements View.OnClickListener {

    private TextView tvUseProtocol;
    private TextView tvAboutUs;
    private TextView tvCheckUpdate;
    private TextView tvUserGuide;
    private TextView tvBuyRule;

    /** 退出 **/
    private final int LOGOUT_TOKEN = 0x00;

    /** 网络请求管理 **/
    private UrlHttpManager httpManager;

    /**
     * Counts taps on the version label. It is reset only when the toggle fires, so the taps do not
     * have to be quick.
     */
    private int hideTestClickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitleView("更多",null);
        findView();
        // Stored for requestLogout; the view setup above does not need it.
        httpManager = UrlHttpManager.getInstance();
    }

    private void findView() {
        tvUseProtocol = (TextView) findViewById(R.id.tvUseProtocol);
        tvAboutUs = (TextView) findViewById(R.id.tvAboutUs);
        tvCheckUpdate = (TextView) findViewById(R.id.tvCheckUpdate);
        tvUserGuide = (TextView) findViewById(R.id.tvUserGuide);
        tvBuyRule = (TextView) findViewById(R.id.tvBuyRule);

        TextView verTextView = (TextView) findViewById(R.id.verTextView);
        String verStr = Utils.getVersionName(this);
        // The host address is checked for test, dev and pre in that order, and the first match
        // wins; a host containing both "test" and "pre" gets "(test)". With no match the plain
        // version name is shown with a leading "V".
        if(HttpAddress.HOST_URL.contains("test")) {
            verStr += "(test)";
        }else if(HttpAddress.HOST_URL.contains("dev")){
            verStr += "(dev)";
        }else if(HttpAddress.HOST_URL.contains("pre")){
            verStr += "(pre)";
        }
        verTextView.setText("V" + verStr);
        // The version label is clickable only so that it can feed the hidden tap counter.
        verTextView.setOnClickListener(this);

        tvUseProtocol.setOnClickListener(this);
        tvAboutUs.setOnClickListener(this);
        tvCheckUpdate.setOnClickListener(this);
        tvUserGuide.setOnClickListener(this);
        tvBuyRule.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tvBuyRule:
                // The four web entries differ only in title and page parameter and each opens
                // WebViewActivity.
                WebViewActivity.startThisActivity(this, "购票，退票规则", "http://jump.transit.example/common/load?page=all_refund_rules");
                break;
            case R.id.tvUserGuide:
                WebViewActivity.startThisActivity(this, "用户指南", "http://jump.transit.example/common/load?page=user_guide");
                break;
            case R.id.tvUseProtocol:
                WebViewActivity.startThisActivity(this, "使用协议", "http://jump.transit.example/common/load?page=register_agreement");
                break;
            case R.id.tvAboutUs:
                WebViewActivity.startThisActivity(this, "关于我们", "http://jump.transit.example/common/load?page=about");
                break;
            case R.id.tvCheckUpdate:
                UpdateHelper.getInstance().checkUpdateByMore(this);
                break;
            case R.id.verTextView:
                // 连续点击版本号切换加载测试补丁功能
                if(hideTestClickCount > 10) {
                    // Stored as a persisted boolean that defaults to false, so the first toggle
                    // turns loading on.
                    boolean isAddTestPatch = PrefManager.getPrefBoolean("pref_key_add_test_patch", false);
                    if (isAddTestPatch) {
                        ToastUtil.showShort("关闭加载测试补丁功能");
                        PrefManager.setPrefBoolean("pref_key_add_test_patch", false);
                    } else {
                        ToastUtil.showShort("开启加载测试补丁功能");
                        PrefManager.setPrefBoolean("pref_key_add_test_patch", true);
                    }
                    hideTestClickCount = 0;
                }else{
                    hideTestClickCount++;
                }
                break;

            default:
                break;
        }
    }

    /** 退出登录 **/
    private void requestLogout(){
        // The dialog is closed by the logout branch of onSuccess or by onFailure.
        showProgressDialog("正在退出");
        httpManager.logout(this, LOGOUT_TOKEN);
    }

    @Override
    public void onRetryClick() {

    }

    /**
     *
     * Description:监控请求数据返回结果
     * @param resultData 返回的结果数据
     * @param taskId 任务id
     * @param token 请求关键字
     */
    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {

        // Only the logout token is handled here; any other token returns without action.
        switch(token) {

            /**账号退出登陆回调**/
            case LOGOUT_TOKEN:
                dismissDialog();

                // The push alias is unbound with the current user id before the user info is
                // cleared a few lines below. After saveUserInfo(null) that id would no longer be
                // reachable through GApp.
                PushManager.getInstance().unBindAlias(this, GApp.instance().getUserInfo().userId + "", true);

                ChatManager.getInstance().logout();

                // The local database, the in-memory user, the saved login token and the app token
                // are all cleared before LoginEvent is posted, so observers see a logged-out
                // state. The cache is then cleared and MainActivity replaces this screen.
                UserInfoDB.clearUserInfo();
                GApp.instance().saveUserInfo(null);
                UserPrefManager.setPrefString("pref_key_login_token", "");
                GApp.instance().setToken("");
                EventBus.getDefault().post(new LoginEvent());
                UserCacheFromSDUtil.clear();
                IntentUtils.startActivityAndFinish(this, MainActivity.class);
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
        // Every failure, whatever the token, closes the dialog and shows one generic network
        // message.
        dismissDialog();
        ToastUtil.showShort("网络错误，请重试");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }
}
