/*
 * Drives the phone-number login against the running test server. The first test goes from the My
 * tab through the login chooser to the mobile screen and ends with the demo user's name on the
 * tab. The second test checks the app's own input checks first, then the server's rejection codes.
 * Every code typed is read back from TestServer.server, so no test depends on a fixed code.
 */
package com.galnero.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.Views;
import com.galnero.ui.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        // Started before each test, since both tests ask the server for an image code and an SMS
        // code.
        TestServer.start();
    }

    /**
     * Sets the text directly, with no key events. The id must belong to an EditText, or the cast
     * throws.
     */
    private static void type(LoginMobileActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void myTabLogsInWithTheImageCodeAndTheSmsCodeTheServerIssued() {
        MainActivity main = Ui.main();
        Ui.tap(main, R.id.flUser);
        assertEquals("登录/注册", Ui.text(main, R.id.tvUserName));
        Ui.tap(main, R.id.llUserLayout);
        LoginActivity login = Ui.next(main);
        Ui.tap(login, R.id.tvMobileLogin);
        LoginMobileActivity mobile = Ui.next(login);
        // Waits for the image-code picture to show before reading the code the server issued for
        // it.
        TestServer.waitFor(() -> mobile.findViewById(R.id.ivImgCode).getVisibility() == View.VISIBLE);
        type(mobile, R.id.etLoginMobile, "13800000000");
        type(mobile, R.id.etImgCode, TestServer.server.imageCode());
        Ui.tap(mobile, R.id.rlGetCode);
        // The SMS code only exists on the server after the get-code tap has reached it, so the
        // test waits for it instead of reading it at once.
        TestServer.waitFor(() -> TestServer.server.smsCode("13800000000") != null);
        type(mobile, R.id.etLoginAuthCode, TestServer.server.smsCode("13800000000"));
        Ui.tap(mobile, R.id.btnLogin);
        TestServer.waitFor(mobile::isFinishing);
        // Hands the mobile screen's result back to the login chooser, which then finishes too, as
        // the next line checks.
        Ui.returnResult(login, mobile);
        assertTrue(login.isFinishing());
        // The name arrives from the server after login, so the My tab is polled until it shows it.
        TestServer.waitFor(() -> "Demo Rider".equals(Ui.text(main, R.id.tvUserName)));
        assertEquals("ID:1001", Ui.text(main, R.id.tvUserId));
    }

    @Test
    public void badInputAndWrongCodesGetTheAppsMessages() {
        // Built on its own, with no main screen behind it.
        LoginMobileActivity mobile = Robolectric.buildActivity(LoginMobileActivity.class).setup().get();
        TestServer.waitFor(() -> mobile.findViewById(R.id.ivImgCode).getVisibility() == View.VISIBLE);
        // without a full number the get-code button cannot be tapped
        assertFalse(mobile.findViewById(R.id.rlGetCode).isEnabled());
        // A number starting with 2 is refused by the app with its own toast, before any request.
        type(mobile, R.id.etLoginMobile, "23800000000");
        Ui.tap(mobile, R.id.rlGetCode);
        assertEquals("请输入正确的手机号码", Views.toast());
        // A valid number with an empty image code is refused by the app again.
        type(mobile, R.id.etLoginMobile, "13800000009");
        Ui.tap(mobile, R.id.rlGetCode);
        assertEquals("图片验证码不能为空", Views.toast());

        type(mobile, R.id.etImgCode, "x");
        Ui.tap(mobile, R.id.rlGetCode);
        // A wrong image code passes the app's checks, and the toast ends with the server's code
        // 1001.
        TestServer.waitFor(() -> String.valueOf(Views.toast()).endsWith("[1001]"));
        type(mobile, R.id.etImgCode, TestServer.server.imageCode());
        Ui.tap(mobile, R.id.rlGetCode);
        TestServer.waitFor(() -> TestServer.server.smsCode("13800000009") != null);
        // Picks a code sure to differ from the issued one: 111111 if the server issued 000000, and
        // 000000 otherwise.
        type(mobile, R.id.etLoginAuthCode, "000000".equals(TestServer.server.smsCode("13800000009")) ? "111111" : "000000");
        Ui.tap(mobile, R.id.btnLogin);
        // A wrong SMS code gets the server's code 1002, and the screen stays open.
        TestServer.waitFor(() -> String.valueOf(Views.toast()).endsWith("[1002]"));
        assertFalse(mobile.isFinishing());
    }
}
