/*
 * Checks the My Lines screen. A group-buy line joined by buying one day is listed with its
 * progress and opens its pre-sale detail, where the stops come from the server. Logged out, the
 * screen starts LoginActivity, shows its error page, and loads once a login result comes back.
 * Each screen is built from the intent the previous one started, taken from Robolectric's queue.
 */
package com.galnero.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galnero.DemoUser;
import com.galnero.GApp;
import com.galnero.R;
import com.galnero.ui.Ui;
import com.galnero.TestServer;
import com.galnero.data.db.UserInfoDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyLineActivityTest {

    @Before
    public void setUp() {
        // Login is left to each test, since the second test starts logged out.
        TestServer.start();
    }

    @Test
    public void aJoinedGroupBuyLineIsListedWithItsProgressAndOpens() {
        DemoUser.logIn();
        // join the group buy of the pre-sale line P001 by buying its first bookable day
        OrderSteps.buy("P001", OrderSteps.saleDays("P001", 1), 0, true);

        MainActivity main = Ui.main();
        main.findViewById(R.id.flUser).performClick();
        // Runs what is queued on the main looper, so the My tab is in place before the row is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.myLineView).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyLineActivity.class.getName(), intent.getComponent().getClassName());
        MyLineActivity lines = Robolectric.buildActivity(MyLineActivity.class, intent).setup().get();
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) lines.findViewById(R.id.listView)).getRefreshableView();
        // The test uses child 1 as the first line row, so it waits for more than one child.
        TestServer.waitFor(() -> list.isShown() && list.getChildCount() > 1);
        View row = list.getChildAt(1);
        assertEquals("拼团中", ((TextView) row.findViewById(R.id.tvLineCard)).getText().toString());

        // Taps that row at position 1 with id 1.
        list.performItemClick(row, 1, 1);
        Intent detailIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PreSellLineDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        PreSellLineDetailActivity detail = Robolectric.buildActivity(PreSellLineDetailActivity.class, detailIntent).setup().get();
        // The detail shows the same boarding stop as the row.
        assertEquals(((TextView) row.findViewById(R.id.tvOnSite)).getText(), ((TextView) detail.findViewById(R.id.tvOnSite)).getText());
        // After this one purchase, the join count starts with "1 of 10".
        assertTrue(((TextView) detail.findViewById(R.id.tvJoinCount)).getText().toString().startsWith("1 of 10"));
        // its route comes from the server: the stops are listed in the drawer
        ListView stops = (ListView) detail.findViewById(R.id.siteListView);
        // P001's route comes back from the server with three stops.
        TestServer.waitFor(() -> stops.getAdapter().getCount() == 3);
    }

    @Test
    public void loggedOutItShowsTheErrorPageAndLoadsTheListOnceLoggedIn() {
        // logged out, as the settings screen leaves it
        UserInfoDB.clearUserInfo();
        // Both the stored user record and the app's in-memory user are cleared.
        GApp.instance().saveUserInfo(null);
        MyLineActivity lines = Robolectric.buildActivity(MyLineActivity.class).setup().get();
        // Opening the screen while logged out starts LoginActivity at once, with the error page
        // shown and the loading view gone.
        Intent login = shadowOf(lines).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(View.VISIBLE, lines.findViewById(R.id.errorLayout).getVisibility());
        assertEquals(View.GONE, lines.findViewById(R.id.loadingLayout).getVisibility());

        DemoUser.logIn();
        // After logging in, the screen gets RESULT_OK for that login intent and loads its content.
        shadowOf(lines).receiveResult(login, Activity.RESULT_OK, null);
        // the page is built and the server's answer replaces the spinner
        ViewGroup content = lines.findViewById(R.id.flContent);
        TestServer.waitFor(() -> content.isShown() && content.getChildCount() > 0);
    }
}
