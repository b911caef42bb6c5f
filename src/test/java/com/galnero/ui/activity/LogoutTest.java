/*
 * Starts each test logged in as the demo user. The first test checks that logging out from the
 * user-info screen clears the token, returns to the main screen and leaves the My tab offering
 * login again. The second checks that the More screen shows the version and opens the agreement in
 * WebViewActivity.
 */
package com.galnero.ui.activity;

import com.galnero.DemoUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.galnero.GApp;
import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.ui.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Before
    public void setUp() {
        TestServer.start();
        DemoUser.logIn();
    }

    @Test
    public void loggingOutLeavesTheMyTabOfferingLogIn() {
        MainActivity main = Ui.main();
        Ui.tap(main, R.id.flUser);
        // The user row only leads to UserInfoActivity once the user's name has loaded, so the test
        // waits for it.
        TestServer.waitFor(() -> "Demo Rider".equals(Ui.text(main, R.id.tvUserName)));
        Ui.tap(main, R.id.llUserLayout);
        UserInfoActivity info = Ui.next(main);
        Ui.tap(info, R.id.tvLogOut);
        // The log-out tap only shows a confirm dialog; its positive button does the logging out.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        TestServer.waitFor(info::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登录/注册", Ui.text(main, R.id.tvUserName));
        // An empty token is what the app holds once the user is logged out.
        assertEquals("", GApp.instance().getToken());
        Ui.tap(main, R.id.llUserLayout);
        // The same user row now leads to LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMoreScreenShowsTheVersionAndOpensTheAgreement() {
        MainActivity main = Ui.main();
        Ui.tap(main, R.id.flUser);
        Ui.tap(main, R.id.moreView);
        SettingActivity setting = Ui.next(main);
        // Only the major version is checked, so a minor version change keeps this passing.
        assertTrue(Ui.text(setting, R.id.verTextView).startsWith("V3."));
        Ui.tap(setting, R.id.tvUseProtocol);
        assertEquals(WebViewActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }
}
