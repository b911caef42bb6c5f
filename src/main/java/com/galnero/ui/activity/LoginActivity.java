/*
 * Lets a user sign in through the WeChat app or by phone number, and closes with RESULT_OK once
 * either path succeeds. A WeChat tap checks that the app is installed, shows a progress dialog and
 * starts WXLogin. Its code comes back through loginResultSuccess and is sent to the server under
 * REQUEST_WX_LOGIN. onSuccess then either stores the returned account and finishes, or, on code
 * 1003, opens the phone screen to bind a number. Phone login and binding run in
 * LoginMobileActivity, and onActivityResult passes its RESULT_OK up to the caller.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.galnero.GApp;
import com.galnero.R;
import com.galnero.common.data.UserCacheFromSDUtil;
import com.galnero.data.pref.UserPrefManager;
import com.galnero.data.statistics.StatisticsUtils;
import com.galnero.entity.UserInfo;
import com.galnero.entity.WXLoginInfo;
import com.galnero.event.LoginEvent;
import com.galnero.methods.Tag;
import com.galnero.methods.chat.ChatManager;
import com.galnero.network.HttpContext;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.network.parser.WxLoginParser;
import com.galnero.services.WebViewService;
import com.galnero.third.login.LoginResultListener;
import com.galnero.third.login.WXLogin;
import com.galnero.third.pay.wxapi.Util;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.utils.ScreenUtil;
import com.galnero.utils.ToastUtil;

import de.greenrobot.event.EventBus;

/***
 * @类说明 登录界面
 */
@Tag(getTagName = "LoginActivity")
public class LoginActivity extends SecondaryActivity implements View.OnClickListener, LoginResultListener {

    private ImageView btnWxLogin;
    private TextView tvMobileLogin;
    private ImageView exitLogin;
    private TextView tvLoginRule;

    /**
     * Both phone request codes hold the value 1, but onActivityResult checks only resultCode, so
     * the request code never changes what happens on return.
     */
    private final int REQUEST_MOBILE_LOGIN = 1;//手机号登陆与注册
    private final int REQUEST_BIND_MOBILE = 1;//手机号绑定
    private final int REQUEST_WX_LOGIN = 3;//微信登陆

    /**
     * Kept from the WeChat callback because the server reply, handled later in onSuccess, has to
     * pass the same code to the binding screen.
     */
    private String wxCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_choose);
        goneTitleLayout();
        findViewById();
        setListener();
    }

    private void findViewById() {
        btnWxLogin = (ImageView) findViewById(R.id.btnWxLogin);
        tvMobileLogin = (TextView) findViewById(R.id.tvMobileLogin);
        exitLogin = (ImageView) findViewById(R.id.exitLogin);
        tvLoginRule = (TextView) findViewById(R.id.tvLoginRule);

        tvLoginRule.getPaint().setAntiAlias(true);// 抗锯齿
        // Wraps the layout's current text in a u tag so the agreement link shows underlined.
        tvLoginRule.setText(Html.fromHtml("<u>" + tvLoginRule.getText().toString() + "</u>"));
        // On API 19 and above, adds top padding equal to the status bar height so the root content
        // starts below it.
        if (Build.VERSION.SDK_INT >= 19) {
            findViewById(R.id.rlLoginRoot).setPadding(0, ScreenUtil.getStatusBarHeight(this), 0, 0);
        }

    }

    private void setListener() {
        btnWxLogin.setOnClickListener(this);
        tvMobileLogin.setOnClickListener(this);
        exitLogin.setOnClickListener(this);
        tvLoginRule.setOnClickListener(this);
    }

    @Override
    public void onRetryClick() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exitLogin:   //退出
                finish();
                break;
            case R.id.btnWxLogin:  //微信登录
                wxLogin();
                StatisticsUtils.handlerStatistics("login_wx");
                break;
            case R.id.tvMobileLogin: //手机登录
                LoginMobileActivity.startThisActivityForResult(this, REQUEST_MOBILE_LOGIN);
                StatisticsUtils.handlerStatistics("login_cell");
                break;
            case R.id.tvLoginRule: //使用协议
                WebViewActivity.startThisActivity(this, "使用协议", HttpContext.addCommond("http://links.example/common/load?page=register_agreement"));
                break;
            default:
                break;
        }
    }

    /***
     * 微信登录
     */
    private void wxLogin() {
        // If WeChat is missing or unsupported, only a toast is shown and no dialog is opened, so
        // there is nothing to dismiss.
        boolean isInstall = Util.isWXAppInstalledAndSupported(GApp.instance());
        if (!isInstall) {
            ToastUtil.showShort(getString(R.string.install_wx_first));
        } else {
            // The dialog stays up through the server call and is closed by loginResultFailure,
            // onSuccess or onFailure.
            showProgressDialog("请稍候...");
            WXLogin wxLogin = new WXLogin(this);
            wxLogin.login();
        }
    }

    @Override
    public void loginResultSuccess(String result) {
        wxCode = result;
        // This activity is the callback, so the reply arrives in onSuccess or onFailure with token
        // 3.
        UrlHttpManager.getInstance().wxLogin(this, wxCode, REQUEST_WX_LOGIN);
        StatisticsUtils.handlerStatistics("wx_in");
    }

    @Override
    public void loginResultFailure(String result) {
        dismissDialog();
    }

    @Override
    public void onSuccess(ResultData result, int taskId, int token) {
        switch (token) {
            case REQUEST_WX_LOGIN:
                dismissDialog();
                if (result.isSuccess()) {
                    WxLoginParser parser = (WxLoginParser) result.inflater();
                    if (parser != null) {
                        WXLoginInfo wxLoginInfo = parser.wxLoginInfo;
                        saveUserInfoAndLogin(wxLoginInfo);
                    }
                    // Reached even when the parser is null or saving the account fails, so the
                    // caller still receives RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Code 1003 opens the phone screen with the WeChat avatar, nickname and the
                    // same code. The return skips the toast and keeps this screen open, and a
                    // later RESULT_OK from binding closes it through onActivityResult.
                    if (result.code == 1003) {
                        // 说明需要走注册接口绑定手机号
                        WxLoginParser parser = (WxLoginParser) result.inflater();
                        if (parser != null) {
                            LoginMobileActivity.startThisActivityForResult(this, parser.wxLoginInfo.avatar, parser.wxLoginInfo.nickname, wxCode, REQUEST_BIND_MOBILE);
                        }
                        return;
                    }
                    // Any other failure shows the code and message, for example code 42 with
                    // message "x" gives "[42]x".
                    ToastUtil.showShort("[" + result.code + "]" + result.getMsg());
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
        // A network failure only closes the dialog, so the user can tap a login option again.
        dismissDialog();
    }

    /***
     * 保存用户信息并登录
     */
    private void saveUserInfoAndLogin(WXLoginInfo wxLoginInfo) {
        if (wxLoginInfo != null) {
            try {
                // The user_id string "1024" gives 1024. A non-numeric value throws
                // NumberFormatException, which is caught at the end, so nothing after this line is
                // stored or started.
                long userId = Long.valueOf(wxLoginInfo.user_id);
                UserInfo userInfo = new UserInfo();
                userInfo.userId = userId;
                userInfo.mobile = wxLoginInfo.mobile;
                userInfo.avatar = wxLoginInfo.avatar;
                userInfo.role = wxLoginInfo.role;
                userInfo.sex = wxLoginInfo.sex;
                userInfo.is_wx_bind = wxLoginInfo.is_wx_bind;
                // The user is saved before the later steps because the push alias reads userId
                // back from GApp.
                GApp.instance().saveUserInfo(userInfo);
                GApp.instance().setToken(wxLoginInfo.token);
                try {
                    // Cache setup errors are caught on their own so they do not stop the token
                    // from being saved or the later steps from running.
                    UserCacheFromSDUtil.init(userInfo.userId, GApp.USER_CACHE_DIR);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The token is also written to preferences, next to the in-memory copy set through
                // GApp.
                UserPrefManager.setPrefString("pref_key_login_token", wxLoginInfo.token);
                // 启动service
                Intent intent = new Intent(this, WebViewService.class);
                startService(intent);
                // LoginEvent is posted only after the user and token are stored, so subscribers
                // can read them.
                EventBus.getDefault().post(new LoginEvent());
                // 连接聊天服务器
                ChatManager.getInstance().connect();
                // 开启个推相关服务
                PushManager.getInstance().bindAlias(this, GApp.instance().getUserInfo().userId + "");
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //手机号登陆，绑定，注册完成后，关闭当前页面
        if (resultCode == RESULT_OK) {
            // Any child screen that returns RESULT_OK, for phone login or binding, closes this
            // screen with RESULT_OK. Other results keep it open.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records a "login" statistics event on every resume, including returns from child
        // screens.
        StatisticsUtils.handlerStatistics("login");
    }

    public static void startThisActivity(Activity activity) {
        Intent mIntent = new Intent(activity, LoginActivity.class);
        activity.startActivity(mIntent);
    }

    /**
     * Callers that need to know the outcome use this starter, since this screen reports success
     * only through setResult.
     */
    public static void startActivityForResult(Activity activity, int requestCode) {
        Intent mIntent = new Intent(activity, LoginActivity.class);
        activity.startActivityForResult(mIntent, requestCode);
    }

}
