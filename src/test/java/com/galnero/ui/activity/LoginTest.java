package com.galnero.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.galnero.GApp;
import com.galnero.R;
import com.galnero.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void myTabLogsInWithMobileImageCodeAndSmsCode() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        main.findViewById(R.id.flUser).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.llUserLayout).performClick();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        login.findViewById(R.id.tvMobileLogin).performClick();
        Intent toMobile = shadowOf(login).getNextStartedActivity();
        ActivityController<LoginMobileActivity> c = Robolectric.buildActivity(LoginMobileActivity.class, toMobile).setup();
        LoginMobileActivity mobile = c.get();
        TestServer.waitFor(() -> TestServer.server.imageCode() != null);
        ((EditText) mobile.findViewById(R.id.etLoginMobile)).setText("13800000000");
        ((EditText) mobile.findViewById(R.id.etImgCode)).setText(TestServer.server.imageCode());
        mobile.findViewById(R.id.rlGetCode).performClick();
        TestServer.waitFor(() -> TestServer.server.smsCode("13800000000") != null);
        ((EditText) mobile.findViewById(R.id.etLoginAuthCode)).setText(TestServer.server.smsCode("13800000000"));
        mobile.findViewById(R.id.btnLogin).performClick();
        TestServer.waitFor(mobile::isFinishing);
        TestServer.waitFor(() -> "Demo Rider".equals(((TextView) main.findViewById(R.id.tvUserName)).getText().toString()));
    }
}
