/*
 * Checks the wallet screen against the local test server. With a valid login it shows the balance
 * and the account flows, and tapping a flow opens that flow's detail. With a token the server
 * rejects, it shows the error page. Rows and screens are matched by the text they contain.
 */
package com.galnero.ui.activity;

import com.galnero.DemoUser;
import static com.galnero.Views.row;
import static com.galnero.Views.text;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.galnero.Global;
import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.data.pref.UserPrefManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Before
    public void setUp() {
        TestServer.start();
        DemoUser.logIn();
    }

    @Test
    public void walletShowsTheServersBalanceAndItsFlowsWhichOpenTheirDetail() {
        // nothing in the app opens the native wallet: it is started through its manifest entry
        Activity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        ListView rows = ((PullToRefreshListView) wallet.findViewById(R.id.listView)).getRefreshableView();
        // the seed's 500 yuan less the seed orders paid from the wallet (two days of S001 at 9 yuan, one S003 ride at 6)
        TestServer.waitFor(() -> row(rows, "476") != null && row(rows, "-18") != null);
        View flow = row(rows, "-18");
        assertNotNull(text(flow, "Paid order"));

        // performItemClick with the row's own position reproduces a tap, so the list's item
        // listener starts the detail screen.
        rows.performItemClick(flow, rows.getPositionForView(flow), 0);
        Activity detail = Robolectric.buildActivity(BalanceDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        View screen = detail.getWindow().getDecorView();
        assertNotNull(text(screen, "-18"));
        assertNotNull(text(screen, "Paid order"));
    }

    @Test
    public void aTokenTheServerRejectsShowsTheErrorPage() {
        // Overwrites the token that logIn saved, so the next request carries one the server
        // refuses.
        UserPrefManager.setPrefString(Global.PREF_KEY_LOGIN_TOKEN, "expired-token");
        Activity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        TestServer.waitFor(() -> wallet.findViewById(R.id.errorLayout).isShown());
        assertNotNull(text(wallet.getWindow().getDecorView(), "加载失败，请重试"));
    }
}
