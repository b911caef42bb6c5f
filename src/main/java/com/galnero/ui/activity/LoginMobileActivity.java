/*
 * Runs a phone-number sign-in screen in one of two modes: plain login with an SMS code, or binding
 * a wx account to a phone number using the avatar, nickname and code passed in the launching
 * intent. onCreate calls initView, setListener and initData in that order, and initData fetches an
 * image code whose key is kept in mImgKey and sent later with the SMS request. Clicks start
 * network requests tagged with the int token constants, and onSuccess and onFailure switch on that
 * token to update the UI, save the session and finish with RESULT_OK. One shared Handler drives
 * the 60-second resend countdown and the delayed scrolls that keep the inputs visible above the
 * soft keyboard.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dadabus.encryptkey.EncryptKeyUtil;
import com.igexin.sdk.PushManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.galnero.GApp;
import com.galnero.R;
import com.galnero.common.data.PrefManager;
import com.galnero.common.data.UserCacheFromSDUtil;
import com.galnero.data.pref.UserPrefManager;
import com.galnero.entity.UserInfo;
import com.galnero.entity.WXLoginInfo;
import com.galnero.event.LoginEvent;
import com.galnero.methods.chat.ChatManager;
import com.galnero.network.HttpAddress;
import com.galnero.network.HttpContext;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ImageCodeParser;
import com.galnero.network.parser.LoginParser;
import com.galnero.network.parser.ResultData;
import com.galnero.network.parser.WxLoginParser;
import com.galnero.services.WebViewService;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.dialog.CustomDialog;
import com.galnero.ui.view.EditTextWithDel;
import com.galnero.utils.ScreenUtil;
import com.galnero.utils.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * Acts as the click listener for the six views registered in setListener and receives every
 * request's result through the onSuccess and onFailure overrides, which branch on the token each
 * request was sent with.
 */
public class LoginMobileActivity extends SecondaryActivity implements View.OnClickListener {

    /**
     * Intent extra keys for bind mode; initView reads them only when the mode extra is TYPE_BIND.
     */
    public static final String BIND_AVATAR = "bind_avatar";
    public static final String BIND_NICKNAME = "bind_nickname";
    public static final String BIND_CODE =  "bind_code";
    /**
     * Private key for the mode extra, so callers set the mode through the two
     * startThisActivityForResult overloads.
     */
    private static final String ACTIVITY_TYPE = "activity_type";
    private EditTextWithDel etLoginMobile;
    private EditTextWithDel etLoginAuthCode;
    private Button btnLogin;
    private TextView btnGetAuthCode;

    private TextView tvTitleLogin;
    private TextView tvWXLogin;

    private ProgressBar sendMsgProgressBar;

    private RelativeLayout rlGetCode;
    
    /**登陆操作标记位**/
    private final int LOGIN_TOKEN = 0;        //请求登录操作的Token标记
    /**
     * These tokens, together with LOGIN_TOKEN, are passed to UrlHttpManager and come back as the
     * token argument of onSuccess and onFailure, where they pick the switch branch, so every value
     * must stay distinct.
     */
    private final int MSGCODE_TOKEN = 1;       //请求发送短信操作的Token标记
    private final int VOICE_MSG_TOKEN = 3;     //请求用户语音验证码的Token标记
    private final int REQUEST_BIND_WX = 4;     //请求绑定微信和手机的Token标记
    private final int REQUEST_CHECK_MOBILE_WX = 5; //请求检测手机号是否绑定了微信的Token标记
    private final int REQUEST_IMAGE_CODE = 6;  //请求获取图片验证码

    /**
     * Refreshed on every click in onClick; the REQUEST_CHECK_MOBILE_WX success branch reuses it to
     * send the SMS request for the number that was checked.
     */
    private String strMobileNumber;    //手机号

    /**获取验证码倒计时总秒数**/
    private static final int INT_COUNT_TIME_SUM = 60;

    /**页面》返回按钮**/
    private TextView backBtnLogin;
    /**内容滚动区域**/
    private ScrollView scrollView;
    /**图片验证相关**/
    private RelativeLayout rlImageCode;
    private EditTextWithDel etImgCode;
    private ImageView ivImgCode;
    private TextView tvGetImageCode;

    private TextView tvRule;

    /**
     * Key of the image code currently shown, set only when a REQUEST_IMAGE_CODE response carries
     * both a key and a URL, and sent with each SMS request; it stays null until the first such
     * response.
     */
    private String mImgKey;

    private ImageView ivMobileLogin;

    private LinearLayout llBindMobile;
    private RoundedImageView ivWxAvatar;
    private TextView tvWxNickname;

    private String wxAvatarUrl;
    private String wxNickname;
    /**
     * Sent both with the bind check before the SMS is requested and with the final bind request.
     */
    private String wxCode;   //微信获取授权后的code码

    /**
     * Read from the intent in initView and switched to TYPE_LOGIN by changeViewBindToLogin;
     * onClick uses it to choose between the bind and login request paths.
     */
    private int activityType;
    public static final int TYPE_LOGIN = 0;
    public static final int TYPE_BIND = 1;

    /**
     * Each text watcher updates its own flag and then re-evaluates both, so the login button is
     * enabled only while both inputs are filled enough.
     */
    private boolean isMobileInput = false;
    private boolean isAuthCodeInput = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_mobile);
        // initView has to run first because it binds the views and reads the mode and wx extras
        // that setListener and initData rely on.
        initView();
        setListener();
        initData();
    }

    private void initData() {
        // Created before any text is entered, because the mobile field's watcher reads
        // countTimeSum to tell whether a countdown is running.
        msgCountTimeTask = new MsgCountTimeTask();

        if (activityType == TYPE_BIND) {
            Glide.with(GApp.instance()).load(wxAvatarUrl).asBitmap().into(ivWxAvatar);
            tvWxNickname.setText(wxNickname);
        }

        // The image code is requested as soon as the screen opens so it is shown before the user
        // can ask for an SMS code.
        requestImageCode();

    }

    private void initView() {
        goneTitleLayout();
        findViewById();
        // Falls back to TYPE_LOGIN when the extra is absent.
        activityType = getIntent().getIntExtra(ACTIVITY_TYPE, TYPE_LOGIN);
        if (activityType == TYPE_BIND) {
            tvTitleLogin.setText("请验证手机号码");
            llBindMobile.setVisibility(View.VISIBLE);
            ivMobileLogin.setVisibility(View.GONE);
            tvWXLogin.setVisibility(View.GONE);
            wxAvatarUrl = getIntent().getStringExtra(BIND_AVATAR);
            wxNickname = getIntent().getStringExtra(BIND_NICKNAME);
            wxCode = getIntent().getStringExtra(BIND_CODE);
            btnLogin.setText("确定");
        } else {
            ivMobileLogin.setVisibility(View.VISIBLE);
        }
        // The get-code area, its label and the login button all start disabled; the text watchers
        // enable them once the inputs qualify.
        rlGetCode.setEnabled(false);
        btnGetAuthCode.setEnabled(false);
        btnLogin.setEnabled(false);
    }

    private void findViewById() {
        backBtnLogin = (TextView) findViewById(R.id.backBtnLogin);
        ivMobileLogin = (ImageView) findViewById(R.id.ivMobileLogin);
        llBindMobile = (LinearLayout) findViewById(R.id.llBindMobile);
        ivWxAvatar = (RoundedImageView) findViewById(R.id.ivWxAvatar);
        tvWxNickname = (TextView) findViewById(R.id.tvWxNickname);
        etLoginMobile = (EditTextWithDel) findViewById(R.id.etLoginMobile);
        etLoginAuthCode = (EditTextWithDel) findViewById(R.id.etLoginAuthCode);
        rlImageCode = (RelativeLayout) findViewById(R.id.rlImageCode);
        etImgCode = (EditTextWithDel) findViewById(R.id.etImgCode);
        ivImgCode = (ImageView) findViewById(R.id.ivImgCode);
        tvGetImageCode = (TextView) findViewById(R.id.tvGetImageCode);
        btnGetAuthCode = (TextView) findViewById(R.id.btnGetAuthCode);
        sendMsgProgressBar = (ProgressBar) findViewById(R.id.sendMsgProgressBar);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        tvTitleLogin = (TextView) findViewById(R.id.tvTitleLogin);
        rlGetCode = (RelativeLayout) findViewById(R.id.rlGetCode);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        tvRule = (TextView) findViewById(R.id.tvRule);
        tvWXLogin = (TextView) findViewById(R.id.tvWXLogin);

        //处理全屏问题
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // On API 19 and above the root is padded by the status bar height so the content
            // starts below it; the keyboard resize in possiblyResizeChildOfContent adds the same
            // height back.
            findViewById(R.id.llLoginRoot).setPadding(0, ScreenUtil.getStatusBarHeight(this), 0, 0);
        }
    }

    private void setListener() {
        backBtnLogin.setOnClickListener(this);
        rlGetCode.setOnClickListener(this);
        rlImageCode.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tvWXLogin.setOnClickListener(this);
        tvRule.setOnClickListener(this);


        //协议下划线
        tvRule.getPaint().setAntiAlias(true);//抗锯齿
        // Wraps the label's existing text in u tags so it is drawn underlined.
        tvRule.setText(Html.fromHtml("<u>" + tvRule.getText().toString() + "</u>"));

        etLoginMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Eleven or more characters count as a complete number here; the exact format is
                // only checked by checkMobileNum when a button is tapped.
                if (s.length() >= 11) {
                    isMobileInput = true;
                } else {
                    isMobileInput = false;
                }
                // A countdown is running while countTimeSum is below 60; for example after five
                // ticks it is 55, so editing the number does not re-enable the get-code controls
                // until the task resets the value to 60.
                boolean isCounting = msgCountTimeTask != null && msgCountTimeTask.countTimeSum < INT_COUNT_TIME_SUM;
                rlGetCode.setEnabled(isMobileInput && !isCounting);
                btnGetAuthCode.setEnabled(isMobileInput && !isCounting);

                if (isMobileInput && isAuthCodeInput) {
                    btnLogin.setEnabled(true);
                } else {
                    btnLogin.setEnabled(false);
                }
            }
        });

        etLoginAuthCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty code counts; the login button still requires the mobile flag as
                // well.
                if (s.length() > 0) {
                    isAuthCodeInput = true;
                } else {
                    isAuthCodeInput = false;
                }

                if (isMobileInput && isAuthCodeInput) {
                    btnLogin.setEnabled(true);
                } else {
                    btnLogin.setEnabled(false);
                }
            }
        });

        // Called last, once all views are bound and listeners set, because it needs the inflated
        // layout root and the two input fields.
        fitFullScreen();
    }

    /**
     * 全屏初始化设置
     */
    private void fitFullScreen() {
        // On API 19 and above a global layout listener resizes the content when the keyboard
        // opens; on older versions touching either input schedules a scroll to the bottom after
        // 300 ms instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
            // The first child of the content frame is the root view inflated by setContentView.
            mChildOfContent = content.getChildAt(0);
            //添加监听事件
            mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    possiblyResizeChildOfContent();
                }
            });
            // These layout params are changed in possiblyResizeChildOfContent on later layout
            // passes to shrink or restore the content height.
            frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        } else {
            //4.4以下，触摸输入框后滚动到底部
            scrollView.requestDisallowInterceptTouchEvent(true);
            etLoginMobile.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Forwards the touch to the field's own onTouch so its built-in handling still
                    // runs, and returning false lets the normal touch handling such as focus and
                    // cursor placement continue.
                    etLoginMobile.onTouch(v, event);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // ScrollView clamps scrollTo to its maximum offset, so passing the
                            // view height scrolls to the bottom.
                            scrollView.scrollTo(0, scrollView.getHeight());
                        }
                    }, 300);
                    return false;
                }
            });

            etLoginAuthCode.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    etLoginAuthCode.onTouch(v, event);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, scrollView.getHeight());
                        }
                    }, 300);
                    return false;
                }
            });
        }
    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        // Both inputs are read on every click, even for the back and rule buttons.
        strMobileNumber = etLoginMobile.getText().toString().trim();    //手机号
        String strMsgCode = etLoginAuthCode.getText().toString().trim();    //短信验证码
        String imgCode;

        switch (v.getId()) {
            case R.id.backBtnLogin: {
                finish();
                break;
            }
            case R.id.rlImageCode:
                requestImageCode();
                break;
            case R.id.rlGetCode: {
                // The number must pass checkMobileNum and the image code must be non-empty; in
                // bind mode the wx binding of the number is checked first and the SMS is only
                // requested from the REQUEST_CHECK_MOBILE_WX success branch.
                if (checkMobileNum(strMobileNumber)) {
                    imgCode = getImageCode();
                    if (!TextUtils.isEmpty(imgCode)) {
                        // The spinner replaces the get-code label until the response arrives;
                        // every result branch for these tokens hides it again, except the check
                        // success, which leaves it up for the SMS request that follows.
                        showSendMsgProgressView();
                        if (activityType == TYPE_BIND) {
                            requestCheckMobileWx(wxCode, strMobileNumber);
                        } else {
                            requestMsgCode(imgCode, strMobileNumber);
                        }
                    }
                }
                break;
            }

            case R.id.btnLogin: {
                // Login and bind need a valid number and a non-empty SMS code; the image code is
                // not checked at this step.
                if (checkMobileNum(strMobileNumber)) {
                    if (TextUtils.isEmpty(strMsgCode)) {
                        ToastUtil.show("验证码不能为空", Toast.LENGTH_SHORT);
                    } else {
                        if (activityType == TYPE_BIND) {
                            showProgressDialog("绑定中，请稍候...");
                            requestBindWx(wxCode, strMsgCode, strMobileNumber);
                        } else {
                            showProgressDialog("登录中，请稍候...");
                            requestLogin(strMobileNumber, strMsgCode);
                        }
                    }
                }
                break;
            }

            // Closes the screen without calling setResult, so the caller does not get RESULT_OK.
            case R.id.tvWXLogin: {
                finish();
                break;
            }
            case R.id.tvRule:
                WebViewActivity.startThisActivity(this, "使用协议", HttpContext.addCommond("http://jump.app.example/common/load?page=register_agreement"));
                break;
            default:
                break;
        }
    }

    private void showSendMsgProgressView() {
        btnGetAuthCode.setVisibility(View.GONE);
        sendMsgProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideSendMsgProgressView() {
        btnGetAuthCode.setVisibility(View.VISIBLE);
        sendMsgProgressBar.setVisibility(View.GONE);
    }

    /**
     * 检测手机号码
     */
    private boolean checkMobileNum(String strMobile) {

        boolean isMobiNumber = false;
        if (TextUtils.isEmpty(strMobile)) {
            ToastUtil.show("手机号码不能为空", Toast.LENGTH_SHORT);
        } else if (!strMobile.matches("^1\\d{10}$")) {
            ToastUtil.show("请输入正确的手机号码", Toast.LENGTH_SHORT);
        } else {
            isMobiNumber = true;
        }
        return isMobiNumber;
    }

    /**
     * 保存用户信息
     */
    private void saveUserInfo(UserInfo userInfo, long userId, String mobile, int is_wx_bind, String token) {
        // Fills the fresh UserInfo passed in with the id, mobile and bind flag, saves it through
        // GApp, and stores the token both in GApp and in the user preferences.
        userInfo.userId = userId;
        userInfo.mobile = mobile;
        userInfo.is_wx_bind = is_wx_bind;
        GApp.instance().saveUserInfo(userInfo);
        GApp.instance().setToken(token);

        // A failure to set up the user cache is only logged, and login continues.
        try {
            UserCacheFromSDUtil.init(userInfo.userId, GApp.USER_CACHE_DIR);
        } catch (Exception e) {
            e.printStackTrace();
        }

        UserPrefManager.setPrefString("pref_key_login_token", token);
    }

    /**
	 * 请求成功回调及调转操作
	 * @param resultData
	 *            请求返回的数据
	 * @param taskId
	 *            任务ID
	 * @param token
	 *            网络请求标识
	 */
    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case LOGIN_TOKEN: {
                dismissDialog();
                if (resultData.isSuccess()) {
                    // The result is cast to LoginParser on the assumption that the login request's
                    // response is inflated into that type.
                    LoginParser loginParser = (LoginParser) resultData.inflater();
                    UserInfo userInfo = new UserInfo();
                    saveUserInfo(userInfo, loginParser.userId, loginParser.mobile, loginParser.is_wx_bind, loginParser.token);
                    UserPrefManager.setPrefString("pref_key_rongcloud_token", loginParser.rongcloudToken);
                    UserPrefManager.setPrefString("pref_key_rongcloud_expire_time", loginParser.rongcloudExpireTime);

                    //登陆成功就立即启动服务
                    Intent intent = new Intent(this, WebViewService.class);
                    startService(intent);

                    if (userInfo.homeInfo != null) {
                        PrefManager.setPrefString("home.always.lng", userInfo.homeInfo.lng);
                        PrefManager.setPrefString("home.always.lat", userInfo.homeInfo.lat);
                        PrefManager.setPrefString("home.always.title", userInfo.homeInfo.title);
                    }

                    if (userInfo.companyInfo != null) {
                        PrefManager.setPrefString("company.always.lng", userInfo.companyInfo.lng);
                        PrefManager.setPrefString("company.always.lat", userInfo.companyInfo.lat);
                        PrefManager.setPrefString("company.always.title", userInfo.companyInfo.title);
                    }

                    // Runs after saveUserInfo because the push alias below reads the user id back
                    // from GApp; the caller then receives RESULT_OK.
                    EventBus.getDefault().post(new LoginEvent());

                    ChatManager.getInstance().connect();
                    PushManager.getInstance().bindAlias(this, "" + GApp.instance().getUserInfo().userId);
                    setResult(RESULT_OK);
                    finish();

                } else {
                    // Shows the server message followed by its code in brackets, and the screen
                    // stays open for another try.
                    ToastUtil.showShort(resultData.getMsg() + "[" + resultData.code + "]");
                }

                break;
            }

            case MSGCODE_TOKEN: {
                hideSendMsgProgressView();
                // This branch checks for code 0 directly instead of calling isSuccess.
                if (resultData.code == 0) {
                    //开始每秒刷新的倒计时
                    if (handler != null) {
                        // handler.post runs the first tick at once, which shows 60 seconds and
                        // then schedules the next tick one second later.
                        handler.post(msgCountTimeTask);
                    }
                    etLoginAuthCode.requestFocus();
                } else {
                    ToastUtil.showShort(resultData.getMsg() + "[" + resultData.code + "]");
                }
                break;
            }

            case REQUEST_BIND_WX: {
                dismissDialog();
                if (resultData.isSuccess()) {
                    WxLoginParser parser = (WxLoginParser) resultData.inflater();
                    // If the parser or its info is null, nothing is saved and nothing is shown,
                    // and the screen stays open with the dialog already dismissed.
                    if (parser != null && parser.wxLoginInfo != null) {
                        WXLoginInfo info = parser.wxLoginInfo;

                        try {
                            // user_id arrives as a string. If it does not parse, nothing is saved
                            // and the screen stays open, with the dialog already dismissed and a
                            // message shown.
                            long userId = Long.valueOf(info.user_id);
                            UserInfo userInfo = new UserInfo();
                            saveUserInfo(userInfo, userId, info.mobile, info.is_wx_bind, info.token);

                            //登陆成功就立即启动服务
                            Intent intent = new Intent(this, WebViewService.class);
                            startService(intent);

                            EventBus.getDefault().post(new LoginEvent());
                            ChatManager.getInstance().connect();
                            PushManager.getInstance().bindAlias(this, "" + GApp.instance().getUserInfo().userId);
                            setResult(RESULT_OK);
                            finish();

                        } catch (NumberFormatException ex) {
                            ex.printStackTrace();
                            ToastUtil.showShort("绑定失败，请重试");
                        }
                    }
                } else {
                    ToastUtil.showShort("[" + resultData.code + "]" + resultData.getMsg());
                }
                break;
            }

            case REQUEST_CHECK_MOBILE_WX: {
                // The check passed, so the image code is read again and the SMS request is sent,
                // while the spinner stays visible until the MSGCODE_TOKEN response.
                if (resultData.isSuccess()) {
                    String imgCode = getImageCode();
                    requestMsgCode(imgCode, strMobileNumber);
                } else if (resultData.code == 1007 || resultData.code == 1008) {
                    //绑定冲突时，重新输入手机号或切换成手机登录
                    hideSendMsgProgressView();
                    // For codes 1007 and 1008 the server message is shown in a dialog that offers
                    // to switch to plain login or to clear the number; if the message is empty no
                    // dialog is shown, and the spinner is already hidden.
                    String errMsg = resultData.getMsg();
                    if (!TextUtils.isEmpty(errMsg)) {
                        CustomDialog.showDialog(this, null, errMsg, "切换到手机登录", "重新输入",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // After the switch, the next get-code and login taps take
                                        // the plain login path.
                                        changeViewBindToLogin();
                                        dialog.dismiss();
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Clearing the text fires the mobile watcher, which
                                        // disables the get-code controls and the login button.
                                        etLoginMobile.setText("");
                                        dialog.dismiss();
                                    }
                                });
                    }
                } else {
                    hideSendMsgProgressView();
                    ToastUtil.showShort("[" + resultData.code + "]" + resultData.getMsg());
                }

                break;
            }

            case REQUEST_IMAGE_CODE: {
                if (resultData.isSuccess()) {
                    ImageCodeParser parser = (ImageCodeParser) resultData.inflater();
                    // Both a key and a URL are required; otherwise the previous key and image stay
                    // in place.
                    if (parser != null && !TextUtils.isEmpty(parser.imgKey) && !TextUtils.isEmpty(parser.imgUrl)) {
                        mImgKey = parser.imgKey;

                        // Skips the load once the activity is destroyed, since Glide.with on a
                        // destroyed activity fails.
                        if (!isDestroyed()) {
                            Glide.with(this).load(parser.imgUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    // Replaces the text placeholder with the loaded image.
                                    tvGetImageCode.setVisibility(View.GONE);
                                    ivImgCode.setVisibility(View.VISIBLE);
                                    ivImgCode.setImageBitmap(resource);
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);

                                    // On failure the text placeholder comes back, and tapping
                                    // rlImageCode requests a new image code.
                                    ivImgCode.setVisibility(View.GONE);
                                    tvGetImageCode.setVisibility(View.VISIBLE);
                                }
                            });
                        }

                    }
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onRetryClick() {

    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
        // Each branch restores the UI that its request changed, such as the progress dialog or the
        // get-code spinner; a failed image code keeps any image already shown.
        switch (token) {
            case LOGIN_TOKEN: {
                ToastUtil.showShort("网络错误，请重试");
                dismissDialog();
                break;
            }

            case REQUEST_BIND_WX: {
                ToastUtil.showShort("网络错误，请重试");
                dismissDialog();
                break;
            }

            case MSGCODE_TOKEN: {
                hideSendMsgProgressView();
                ToastUtil.showShort("网络错误，请重试");
                break;
            }

            case REQUEST_CHECK_MOBILE_WX: {
                hideSendMsgProgressView();
                ToastUtil.showShort("网络错误，请重试");
                break;
            }

            case REQUEST_IMAGE_CODE: {
                ToastUtil.showShort("图片验证码获取失败，请重试");
                break;
            }

            default:
                break;
        }
    }

    /**
     *获取图片验证码
     */
    private String getImageCode() {
        // Returns the trimmed text even when it is empty, so callers still test it themselves;
        // only the toast is shown here.
        String imageCode = etImgCode.getText().toString().trim();
        if (TextUtils.isEmpty(imageCode)) {
            ToastUtil.showShort("图片验证码不能为空");
        }
        return imageCode;
    }
	
	/*
     * 实现一次单独的，获取验证码倒计时的操作过程（共计60秒）
	 * **/
    class MsgCountTimeTask implements Runnable {
        /**
         * Starts at 60; each run shows the current value, then decrements and reposts itself one
         * second later, so the label reads 60, 59 and so on down to 0, about 60 seconds in all.
         */
        int countTimeSum = INT_COUNT_TIME_SUM;

        public void run() {

            btnGetAuthCode.setText(countTimeSum + "秒");
            // Disabled on every tick, which also undoes any enabling done by the mobile watcher
            // while the countdown runs.
            rlGetCode.setEnabled(false);
            btnGetAuthCode.setEnabled(false);

            if (countTimeSum == 0) {
                btnGetAuthCode.setText("重新获取");
                rlGetCode.setEnabled(true);
                btnGetAuthCode.setEnabled(true);
                // Resetting to 60 makes the mobile watcher treat the countdown as finished again.
                countTimeSum = INT_COUNT_TIME_SUM;

            } else {
                countTimeSum--;
                if (handler != null) {
                    // Reposts the field msgCountTimeTask rather than this object; once onDestroy
                    // has cleared the handler, the null check stops any further ticks.
                    handler.postDelayed(msgCountTimeTask, 1000);
                }
            }
        }
    }

    private void changeViewBindToLogin() {
        // Only the mode and the labels change; the wx extras stay stored but the login path does
        // not use them.
        activityType = TYPE_LOGIN;
        tvTitleLogin.setText("手机登录");
        llBindMobile.setVisibility(View.GONE);
        ivMobileLogin.setVisibility(View.VISIBLE);
        btnLogin.setText("登录");
    }

    /**
	 * 发送登录请求
	 */
    private void requestLogin(String strMobileNumber, String auth_code) {
        UrlHttpManager.getInstance().login(this, strMobileNumber, auth_code, LOGIN_TOKEN);

    }

    /**
	 * 发送获取短信验证码请求
	 */
    private void requestMsgCode(String code, String mobile) {
        // The sign comes from EncryptKeyUtil using the environment flag (0 when HttpAddress.TEST
        // is set, else 1), the mobile and the upper-cased image code, while the image code itself
        // is sent as typed together with mImgKey.
        String sign = EncryptKeyUtil.encryptKey(HttpAddress.TEST ? 0 : 1, mobile, code.toUpperCase());
        UrlHttpManager.getInstance().authMsg(this, mobile, code, sign, mImgKey, MSGCODE_TOKEN);
    }

    private void requestBindWx(String code, String auth_code, String mobile) {
        // The wx code, SMS code and mobile go to the bind request, and its result comes back under
        // REQUEST_BIND_WX.
        UrlHttpManager.getInstance().wxBindUser(this, code, auth_code, mobile, REQUEST_BIND_WX);
    }

    private void requestCheckMobileWx(String code, String mobile) {
        UrlHttpManager.getInstance().checkWxBind(this, code, mobile, REQUEST_CHECK_MOBILE_WX);
    }

    private void requestImageCode() {
        // The result comes back under REQUEST_IMAGE_CODE, which stores the key and loads the
        // image.
        UrlHttpManager.getInstance().getImageCode(this, REQUEST_IMAGE_CODE);
    }

    private MsgCountTimeTask msgCountTimeTask;
    /**
     * Created when the activity is constructed on the main thread and shared by the countdown and
     * the delayed scrolls; onDestroy sets it to null.
     */
    private Handler handler = new Handler();

    @Override
    protected void onResume() {
        super.onResume();

        // Recreates the countdown task if it is missing, so the watcher and the MSGCODE_TOKEN
        // branch have one to use.
        if (null == msgCountTimeTask) {
            msgCountTimeTask = new MsgCountTimeTask();
        }
    }

    @Override
    public void onDestroy() {

        // Dropping the task and the handler stops the countdown from rescheduling itself after the
        // screen is gone.
        if (null != msgCountTimeTask) {
            msgCountTimeTask = null;
        }
        handler = null;

        super.onDestroy();
    }

    /**
     * Opens the screen in login mode; the caller receives RESULT_OK after a successful login.
     */
    public static void startThisActivityForResult(Activity context, int requestCode) {
        Intent intent = new Intent(context, LoginMobileActivity.class);
        intent.putExtra(LoginMobileActivity.ACTIVITY_TYPE, LoginMobileActivity.TYPE_LOGIN);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the screen in bind mode; code becomes wxCode, and avatarUrl and nickname are shown in
     * the bind header.
     */
    public static void startThisActivityForResult(Activity context, String avatarUrl, String nickname, String code, int requestCode) {

        Intent intent = new Intent(context, LoginMobileActivity.class);
        intent.putExtra(LoginMobileActivity.ACTIVITY_TYPE, LoginMobileActivity.TYPE_BIND);
        intent.putExtra(LoginMobileActivity.BIND_AVATAR, avatarUrl);
        intent.putExtra(LoginMobileActivity.BIND_NICKNAME, nickname);
        intent.putExtra(LoginMobileActivity.BIND_CODE, code);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 软键盘模式检测
     */
    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass always runs the resize logic.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    private boolean isShowKeyboard;

    /**
     * Compares the visible frame height with the root height and treats a gap above a quarter of
     * the root as an open keyboard. For example, with a root of 1920 and a visible height of 1000,
     * the gap of 920 exceeds 480, so the content height becomes 1000 plus the status bar. With a
     * visible height of 1850, the gap of 70 is below 480, so the height returns to 1920.
     */
    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible  
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference + ScreenUtil.getStatusBarHeight(this);
                isShowKeyboard = true;
            } else {
                // keyboard probably just became hidden  
                isShowKeyboard = false;
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            // Stores the height so the requestLayout above, which fires another global layout with
            // the same visible height, does not run the resize again.
            usableHeightPrevious = usableHeightNow;

            if (isShowKeyboard) {
                // Waits 300 ms before scrolling to the bottom so the inputs are visible above the
                // keyboard.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, scrollView.getHeight());
                    }
                }, 300);
            }
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // The height of the window area still visible, between its top and bottom edges; this
        // excludes the part covered by the keyboard.
        return (r.bottom - r.top);
    }
}
