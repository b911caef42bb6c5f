/*
 * Shows the logged-in user's profile from GApp's cached UserInfo and lets the user open editors
 * for avatar, nickname and sex, bind WeChat, or log out. Editors are started for a result.
 * onActivityResult redraws only the matching field from the updated cache, and onResume redraws
 * everything through iniData. WeChat binding takes two hops: WXLogin hands a code to
 * loginResultSuccess, the code is sent to the server, and onSuccess merges the reply into the
 * cache. Logout asks the server first, and local session state is cleared only when the
 * LOGOUT_TOKEN reply arrives in onSuccess.
 */
package com.galnero.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.igexin.sdk.PushManager;
import com.galnero.GApp;
import com.galnero.R;
import com.galnero.common.data.UserCacheFromSDUtil;
import com.galnero.data.db.UserInfoDB;
import com.galnero.data.pref.UserPrefManager;
import com.galnero.data.statistics.StatisticsUtils;
import com.galnero.entity.UserInfo;
import com.galnero.entity.WXLoginInfo;
import com.galnero.event.LoginEvent;
import com.galnero.methods.Tag;
import com.galnero.methods.chat.ChatManager;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.network.parser.WxLoginParser;
import com.galnero.third.login.LoginResultListener;
import com.galnero.third.login.WXLogin;
import com.galnero.third.pay.wxapi.Util;
import com.galnero.ui.base.BaseFragment;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.dialog.CustomDialog;
import com.galnero.utils.IntentUtils;
import com.galnero.utils.ToastUtil;
import com.galnero.utils.Utils;

import de.greenrobot.event.EventBus;

@Tag(getTagName = "UserInfoActivity")
public class UserInfoActivity extends SecondaryActivity implements View.OnClickListener,LoginResultListener{
    private FrameLayout flUserHeadLayout;
    private ImageView ivUserHead;
    private FrameLayout flNameLayout;
    private TextView tvName;
    private FrameLayout flSexLayout;
    private TextView tvSex;
    private TextView tvID;
    private TextView tvPhoneNumber;
    private FrameLayout flRoleLayout;
    private TextView tvRole;
    private TextView tvLogOut;
    private View llLogoutBottomLayout;
    /**绑定微信布局*/
    private View rlBindWXLayout;
    /**绑定微信*/
    private TextView tvWXBind;
    /**绑定微信提示*/
    private TextView tvWXBindTip;
    /**绑定后隐藏*/
    private ImageView ivArrowBindWX;
    /**
     * Read from the intent extra in onCreate, with a default of true. assignViews uses it to show
     * or hide the logout bar, so it must be set before assignViews runs.
     */
    private boolean isShowLogoutButton = true;
    private static final int REQUEST_CODE_CHOSE_HEAD = 1;
    private static final int REQUEST_CODE_EDIT_USER_NAME = REQUEST_CODE_CHOSE_HEAD + 1;
    private static final int REQUEST_CODE_SELECT_SEX = REQUEST_CODE_EDIT_USER_NAME + 1;
    /**
     * Value 4. It is passed as the network token of the bind request, so onSuccess matches replies
     * against it, and it must differ from LOGOUT_TOKEN.
     */
    private static final int REQUEST_CODE_BIND_WX = REQUEST_CODE_SELECT_SEX + 1;

    /**
     * Token that tags the logout request so onSuccess can tell its reply apart from the bind
     * reply.
     */
    private static final int LOGOUT_TOKEN = 0;

    private static final int TYPE_EVENT_BOUND_WX = 0x1;

    public static void startThisActivity(Context context) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        context.startActivity(intent);
    }

    /**
     * onCreate reads the flag back under the same extra key. Callers of the one-argument overload
     * get the default of true.
     */
    public static void startThisActivity(Context context, boolean isShowLogoutButton) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("isShowLogoutButton", isShowLogoutButton);
        context.startActivity(intent);
    }

    /**
     * The result goes back to the fragment. onActivityResult here sets RESULT_OK whenever any
     * editor returned OK, and that is what the caller receives.
     */
    public static void startThisActivityForResule(BaseFragment fragment , int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), UserInfoActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleView("个人信息", null);
        setContentView(R.layout.activity_user_info);

        isShowLogoutButton = getIntent().getBooleanExtra("isShowLogoutButton", true);

        /* 用户未登陆直接finish */
        if (GApp.instance().getUserInfo() == null) {
            IntentUtils.startActivity(this, LoginActivity.class);
            ToastUtil.showShort("用户未登录!");
            finish();
            return;
        } else {
            assignViews();
            iniData();
        }
    }

    /**
     * 用户信息
     */
    private void iniData() {
        // Runs from onCreate, onResume and after a bind, so it must be repeatable: each call
        // rewrites the fields from the current cache.
        UserInfo userInfo = GApp.instance().getUserInfo();

        //头像
        Glide.with(this).load(userInfo.avatar).centerCrop().error(R.drawable.icon_default_head).crossFade().into(ivUserHead);
        //姓名
        tvName.setText(!TextUtils.isEmpty(userInfo.nickname) ? userInfo.nickname : "暂未设置昵称");
        //性别,0 表示未选择，1表示男，2表示女
        tvSex.setText(userInfo.sex == 0 ? "未选择" : (userInfo.sex == 1 ? "男" : "女"));
        //ID
        tvID.setText(userInfo.userId + "");
        //手机号
        tvPhoneNumber.setText(userInfo.mobile);
        //是否显示巴士长
        flRoleLayout.setVisibility(userInfo.role == 2 ? View.VISIBLE : View.GONE);
        tvRole.setText(userInfo.role == 2 ? "巴士长" : "乘客");

        // 绑定微信
        if (1 == userInfo.is_wx_bind) {
            ivArrowBindWX.setVisibility(View.GONE);
            tvWXBindTip.setVisibility(View.GONE);
            tvWXBind.setText("已绑定");
            tvWXBind.setPadding(0, 0, 0, 0);
            rlBindWXLayout.setMinimumHeight(Utils.dipToPx(this, 44));
            rlBindWXLayout.setEnabled(false);
        }
    }

    private void assignViews() {
        flUserHeadLayout = (FrameLayout)findViewById(R.id.flUserHeadLayout);
        ivUserHead = (ImageView)findViewById(R.id.ivUserHead);
        flNameLayout = (FrameLayout)findViewById(R.id.flNameLayout);
        tvName = (TextView)findViewById(R.id.tvName);
        flSexLayout = (FrameLayout)findViewById(R.id.flSexLayout);
        tvSex = (TextView)findViewById(R.id.tvSex);
        tvID = (TextView)findViewById(R.id.tvID);
        tvPhoneNumber = (TextView)findViewById(R.id.tvPhoneNumber);
        flRoleLayout = (FrameLayout)findViewById(R.id.flRoleLayout);
        tvRole = (TextView)findViewById(R.id.tvRole);
        tvLogOut = (TextView)findViewById(R.id.tvLogOut);
        llLogoutBottomLayout = findViewById(R.id.llLogoutBottomLayout);
        // Applied here rather than in iniData, so it is set once per creation.
        llLogoutBottomLayout.setVisibility(isShowLogoutButton ? View.VISIBLE : View.GONE);
        rlBindWXLayout = findViewById(R.id.rlBindWXLayout);
        tvWXBind = (TextView)findViewById(R.id.tvWXBind);
        tvWXBindTip = (TextView)findViewById(R.id.tvWXBindTip);
        ivArrowBindWX = (ImageView)findViewById(R.id.ivArrowBindWX);

        flUserHeadLayout.setOnClickListener(this);
        flNameLayout.setOnClickListener(this);
        flSexLayout.setOnClickListener(this);
        tvLogOut.setOnClickListener(this);
        rlBindWXLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.flUserHeadLayout:
                UserInfo userInfo = GApp.instance().getUserInfo();
                UserAvatarActivity.startActivityForResult(this,userInfo.avatar,userInfo.thumb_avatar,REQUEST_CODE_CHOSE_HEAD);
                break;
            case R.id.flNameLayout:
                EditUserNameActivity.startThisActivityForResult(this,REQUEST_CODE_EDIT_USER_NAME);
                break;
            case R.id.rlBindWXLayout:
                // Without the WeChat app the login cannot start, so only a toast is shown.
                // Otherwise the progress dialog stays up until loginResultFailure, onSuccess or
                // onFailure dismisses it.
                if (!Util.isWXAppInstalledAndSupported(GApp.instance())) {
                    ToastUtil.showShort(getString(R.string.install_wx_first));
                } else {
                    showProgressDialog("请稍候...");
                    new WXLogin(this).login();
                    StatisticsUtils.handlerStatistics("bound_wx");
                }
                break;
            case R.id.flSexLayout:
                SelectSexActivity.startThisActivityForResult(this,REQUEST_CODE_SELECT_SEX);
                break;
            case R.id.tvLogOut:
                if (GApp.instance().getUserInfo() != null) {
                    // The positive button starts the server logout. The negative button only
                    // closes the dialog.
                    CustomDialog.showDialog(this, "登出", "您是否要登出?", "确定", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showProgressDialog("登出中，请稍候...");
                            requestLogout();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onRetryClick() {
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        // Replies are routed by the token given when each request was made. Tokens not listed here
        // are ignored.
        switch (token) {
            case LOGOUT_TOKEN:{
                dismissDialog();
                // Reads userId from the cached user, so this must run before the cache is cleared
                // below.
                PushManager.getInstance().unBindAlias(this, GApp.instance().getUserInfo().userId + "", true);
                // 关闭IM
                ChatManager.getInstance().logout();
                // Clears every local copy of the session: database, in-memory user, stored login
                // token and the app token. It then posts a LoginEvent and wipes the SD cache
                // before returning to MainActivity.
                UserInfoDB.clearUserInfo();
                GApp.instance().saveUserInfo(null);
                UserPrefManager.setPrefString("pref_key_login_token", "");
                GApp.instance().setToken("");

                EventBus.getDefault().post(new LoginEvent());
                UserCacheFromSDUtil.clear();

                IntentUtils.startActivityAndFinish(UserInfoActivity.this, MainActivity.class);
                break;
            }
            case REQUEST_CODE_BIND_WX:
                dismissDialog();
                // The dialog is dismissed even when the server reports failure. Only a successful
                // result that parses into a WxLoginParser updates the cache.
                if (resultData.isSuccess()) {
                    WxLoginParser parser = (WxLoginParser) resultData.inflater();
                    if (parser != null) {
                        WXLoginInfo wxLoginInfo = parser.wxLoginInfo;
                        saveUserInfo(wxLoginInfo);
                    }
                }
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
        // A failed logout and a failed bind end the same way, with the dialog closed and a generic
        // network-error toast. Local state is left untouched.
        dismissDialog();
        ToastUtil.showShort("网络错误，请重试");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws every field on return from any screen. Android delivers onActivityResult before
        // onResume, so the edited field is drawn first and then redrawn here.
        iniData();
    }

    /**
     * 保存用户信息
     * @param wxLoginInfo 微信登录信息
     */
    private void saveUserInfo(WXLoginInfo wxLoginInfo) {
        // Copies the profile fields from the bind reply onto the cached user, marks it bound and
        // saves it. It then redraws so the bind row switches to its bound state.
        if (wxLoginInfo != null) {
            UserInfo userInfo = GApp.instance().getUserInfo();
            userInfo.avatar = wxLoginInfo.avatar;
            userInfo.mobile = wxLoginInfo.mobile;
            userInfo.sex = wxLoginInfo.sex;
            userInfo.nickname = wxLoginInfo.nickname;
            userInfo.role = wxLoginInfo.role;
            userInfo.is_wx_bind = 1;
            GApp.instance().saveUserInfo(userInfo);

            iniData();
        }
    }

    /** 退出登录 */
    private void requestLogout() {
        showProgressDialog("正在退出");
        UrlHttpManager.getInstance().logout(this, LOGOUT_TOKEN);
    }

    /** 绑定微信账号 */
    private void requestBindWxAccount(String code) {
        // The code comes from WXLogin's success callback, and the reply arrives in onSuccess under
        // REQUEST_CODE_BIND_WX.
        UrlHttpManager.getInstance().bindWxAccount(this, code,REQUEST_CODE_BIND_WX);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any OK result from an editor is passed on as this screen's result. The new values are
        // read from GApp's cached user, not from the returned intent.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            UserInfo userInfo = GApp.instance().getUserInfo();
            switch (requestCode) {
                case REQUEST_CODE_CHOSE_HEAD:
                    Glide.with(this).load(userInfo.thumb_avatar).centerCrop().into(ivUserHead);
                    break;
                case REQUEST_CODE_EDIT_USER_NAME:
                    tvName.setText(!TextUtils.isEmpty(userInfo.nickname) ? userInfo.nickname : "暂未设置昵称");
                    break;
                case REQUEST_CODE_SELECT_SEX:
                    tvSex.setText(userInfo.sex == 0 ? "未选择" : (userInfo.sex == 1 ? "男" : "女"));
                    break;
            }
        }
    }

    @Override
    public void loginResultSuccess(String code) {
        // Second hop of binding: the WeChat code is exchanged with the server while the dialog
        // from onClick stays up.
        requestBindWxAccount(code);
    }

    @Override
    public void loginResultFailure(String msg) {
        dismissDialog();
    }
}
