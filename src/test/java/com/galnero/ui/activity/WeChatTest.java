package com.galnero.ui.activity;

import com.galnero.DemoUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.Views;
import com.galnero.ui.Ui;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** WeChat is not installed here; its answer after approval is handed to the screens' own callbacks. */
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

        login.loginResultSuccess("wx-new");
        TestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        LoginMobileActivity bind = Ui.next(login);
        assertEquals("请验证手机号码", Ui.text(bind, R.id.tvTitleLogin));
        assertEquals("WeChat user", Ui.text(bind, R.id.tvWxNickname));
        TestServer.waitFor(() -> bind.findViewById(R.id.ivImgCode).getVisibility() == View.VISIBLE);
        ((EditText) bind.findViewById(R.id.etLoginMobile)).setText("13800000007");
        ((EditText) bind.findViewById(R.id.etImgCode)).setText(TestServer.server.imageCode());
        Ui.tap(bind, R.id.rlGetCode);
        TestServer.waitFor(() -> TestServer.server.smsCode("13800000007") != null);
        ((EditText) bind.findViewById(R.id.etLoginAuthCode)).setText(TestServer.server.smsCode("13800000007"));
        Ui.tap(bind, R.id.btnLogin);
        TestServer.waitFor(bind::isFinishing);
        Ui.returnResult(login, bind);
        assertTrue(login.isFinishing());
        assertEquals("wx-new", new JSONObject(TestServer.server.user("13800000007")).getString("wx_openid"));
    }

    @Test
    public void theProfileBindsWeChatOnceItAnswers() throws Exception {
        DemoUser.logIn();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        Ui.tap(info, R.id.rlBindWXLayout);
        assertEquals("请先安装微信", Views.toast());

        info.loginResultSuccess("wx-1001");
        TestServer.waitFor(() -> "已绑定".equals(Ui.text(info, R.id.tvWXBind)));
        assertEquals(1, new JSONObject(TestServer.server.user("13800000000")).getInt("is_wx_bind"));
    }
}
