/*
 * Checks WeChat log-in and binding against the local test server, in both set-ups the class
 * comment names. When no WeChat package is installed, tapping the WeChat button gives the install
 * toast, and the test then calls the screen's own loginResultSuccess with an open ID, as if WeChat
 * had answered. When a WeChat package is installed under the signature the SDK checks, answer
 * builds a SendAuth response, sends it through the SDK's channel, and runs the recorded intent
 * through WXEntryActivity. Outcomes are checked both in the UI and in the server's stored user
 * records.
 */
package com.galnero.ui.activity;

import com.galnero.DemoUser;
import com.galnero.GApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.Views;
import com.galnero.third.pay.wxapi.Constants;
import com.galnero.ui.Ui;
import com.galnero.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Without WeChat installed its answer after approval is handed to the screens' own callbacks; with it, to the entry activity. */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void anUnboundWeChatAccountBindsAMobileWithAnSmsCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Ui.tap(login, R.id.btnWxLogin);
        assertEquals("请先安装微信", Views.toast());

        // This open ID belongs to no account, so the next screen binds a mobile number rather than
        // logging in.
        login.loginResultSuccess("wx-new");
        TestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        LoginMobileActivity bind = Ui.next(login);
        assertEquals("请验证手机号码", Ui.text(bind, R.id.tvTitleLogin));
        assertEquals("WeChat user", Ui.text(bind, R.id.tvWxNickname));
        // The image code shows only after the screen has fetched it, and its expected value is
        // read from the server so the SMS request can pass.
        TestServer.waitFor(() -> bind.findViewById(R.id.ivImgCode).getVisibility() == View.VISIBLE);
        ((EditText) bind.findViewById(R.id.etLoginMobile)).setText("13800000007");
        ((EditText) bind.findViewById(R.id.etImgCode)).setText(TestServer.server.imageCode());
        Ui.tap(bind, R.id.rlGetCode);
        // Waits until the server has issued an SMS code for that number, then types that code in.
        TestServer.waitFor(() -> TestServer.server.smsCode("13800000007") != null);
        ((EditText) bind.findViewById(R.id.etLoginAuthCode)).setText(TestServer.server.smsCode("13800000007"));
        Ui.tap(bind, R.id.btnLogin);
        TestServer.waitFor(bind::isFinishing);
        // Handing the binding screen's result back to the log-in screen makes it finish.
        Ui.returnResult(login, bind);
        assertTrue(login.isFinishing());
        // The server links the open ID to the account of the newly bound mobile.
        assertEquals("wx-new", new JSONObject(TestServer.server.user("13800000007")).getString("wx_openid"));
    }

    @Test
    public void weChatsAnswerReachesTheLogInThroughTheEntryActivity() throws Exception {
        // WeChat, signed as the SDK checks it
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        // The SDK's signature field is private, so reflection reads it to sign the fake package
        // the way the SDK's check expects.
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        // With this package present, the SDK treats WeChat as installed, so the tap shows a
        // progress indicator instead of the install toast.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Ui.tap(login, R.id.btnWxLogin);
        assertTrue(login.isProgressShowing());
        // A cancelled answer hides the progress indicator and leaves the log-in screen open.
        answer(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertFalse(login.isProgressShowing());
        assertFalse(login.isFinishing());

        Ui.tap(login, R.id.btnWxLogin);
        // A successful answer carries a code that the server maps to user 1002.
        answer(BaseResp.ErrCode.ERR_OK, "wx-demo-1002");
        TestServer.waitFor(login::isFinishing);
        assertEquals(1002, GApp.instance().getUserInfo().userId);
    }

    /** WeChat's answer to a log-in, sent to the app as WeChat sends it. */
    private static void answer(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        // Serialises the response into the bundle in the SDK's own format.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.content = "weixin://sendresp?appid=" + Constants.NEW_APP_ID;
        args.bundle = bundle;
        // Starts an activity in the target package; Robolectric records the intent instead of
        // delivering it.
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The manifest must route the intent to an exported activity, because it comes from
        // another app.
        ActivityInfo receiver = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(sent, 0).activityInfo;
        assertTrue(receiver.exported);
        // Replays the recorded intent into WXEntryActivity, and idling runs the work it posts to
        // the main looper.
        Robolectric.buildActivity(WXEntryActivity.class, sent).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theProfileBindsWeChatOnceItAnswers() throws Exception {
        DemoUser.logIn();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        Ui.tap(info, R.id.rlBindWXLayout);
        assertEquals("请先安装微信", Views.toast());

        // Simulates WeChat's answer on the profile screen, since no WeChat package is installed
        // here.
        info.loginResultSuccess("wx-1001");
        TestServer.waitFor(() -> "已绑定".equals(Ui.text(info, R.id.tvWXBind)));
        assertEquals(1, new JSONObject(TestServer.server.user("13800000000")).getInt("is_wx_bind"));
    }
}
