/*
 * Covers two states of the bus tab other than content: no login, and a login whose token the
 * server rejects. openTab clicks the tab and idles the main looper so the fragment transaction has
 * run before its view is fetched. The second test replaces the stored token through
 * UserPrefManager before opening the tab, and again before retrying.
 */
package com.galnero.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galnero.DemoUser;
import com.galnero.R;
import com.galnero.ui.Ui;
import com.galnero.TestServer;
import com.galnero.data.pref.UserPrefManager;
import com.galnero.ui.activity.LoginActivity;
import com.galnero.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyBusLineStatesTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void aLoggedOutUserIsSentToLogIn() {
        View tab = openTab();
        assertTrue(tab.findViewById(R.id.mbNoLoginLayout).isShown());
        tab.findViewById(R.id.btnMbLogin).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRejectedTokenShowsTheServersCodeAndRetryLoadsTheTrips() {
        DemoUser.logIn();
        // Replaces the token that DemoUser.logIn stored, so the tab's request carries a token the
        // server rejects; the server's code, 8001, then appears in the error text.
        UserPrefManager.setPrefString("pref_key_login_token", "expired-token");
        View tab = openTab();
        TestServer.waitFor(() -> tab.findViewById(R.id.mbErrorLayout).isShown());
        assertEquals("乘车信息更新失败，请重试(8001)", ((TextView) tab.findViewById(R.id.tvMbErrorText)).getText().toString());

        // Puts back the token the server accepts before the retry, so the same tab goes on to show
        // its content.
        UserPrefManager.setPrefString("pref_key_login_token", "demo-token-1001");
        tab.findViewById(R.id.btnMbRetry).performClick();
        TestServer.waitFor(() -> tab.findViewById(R.id.mbContentLayout).isShown());
    }

    private static View openTab() {
        MainActivity main = Ui.main();
        main.findViewById(R.id.flBus).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_BUS_LINE).getView();
    }
}
