/*
 * Exercises the invite screen and the two earnings screens it links to, against the test server.
 * setUp fetches the wallet from the server, so the invite screen starts with the server's data.
 * The test then checks the code and amount shown, opens the share sheet, and follows the money and
 * coupon rows into their lists.
 */
package com.galnero.ui.activity;

import com.galnero.DemoUser;
import static com.galnero.Views.row;
import static com.galnero.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.parser.MyWalletParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InviteEarningsTest {

    /**
     * Wallet parsed from the server's reply in setUp, then handed to the invite screen's starter.
     */
    private MyWalletParser wallet;

    @Before
    public void setUp() {
        TestServer.start();
        DemoUser.logIn();
        wallet = (MyWalletParser) BuySteps.call(l -> UrlHttpManager.getInstance().getMyWallet(l, 1)).inflater();
    }

    @Test
    public void inviteScreenShowsTheCodeAndOpensTheSheetAndBothEarningsLists() {
        // nothing in the app opens it: started with its own starter and the server's wallet
        InvitateBackBenefitActivity.startThisActivity(Robolectric.buildActivity(Activity.class).setup().get(), wallet);
        InvitateBackBenefitActivity invite = Robolectric.buildActivity(InvitateBackBenefitActivity.class, next()).setup().get();
        View screen = invite.getWindow().getDecorView();
        assertNotNull(text(screen, "DEMO1001"));
        // tvMoney shows the wallet's amount as plain text, with no currency sign or decimals.
        assertEquals("12", ((android.widget.TextView) invite.findViewById(R.id.tvMoney)).getText().toString());

        invite.findViewById(R.id.tvShare).performClick();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnQZone) != null);
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.btnQZone).getVisibility());
        // Dismissing the sheet keeps it from being the latest dialog later on.
        ShadowDialog.getLatestDialog().dismiss();

        invite.findViewById(R.id.llMoney).performClick();
        Activity cash = Robolectric.buildActivity(CashEarningsActivity.class, next()).setup().get();
        ViewPager pages = (ViewPager) cash.findViewById(R.id.viewPager);
        // The pager's first child holds the credited entries; its list loads asynchronously, hence
        // the wait.
        ListView entered = ((PullToRefreshListView) pages.getChildAt(0).findViewById(R.id.listView)).getRefreshableView();
        TestServer.waitFor(() -> row(entered, "Invitation reward") != null);
        assertNotNull(text(row(entered, "Invitation reward"), "+12"));
        // the second tab asks for the entries not yet credited: there are none
        ViewGroup pending = (ViewGroup) pages.getChildAt(1);
        // The empty-state text appearing shows the pending request has completed with no rows.
        TestServer.waitFor(() -> text(pending, "没有现金流水") != null);

        invite.findViewById(R.id.llCoupon).performClick();
        Activity coupons = Robolectric.buildActivity(CoupontEarningsActivity.class, next()).setup().get();
        ListView couponRows = ((PullToRefreshListView) coupons.findViewById(R.id.listView)).getRefreshableView();
        TestServer.waitFor(() -> row(couponRows, "Coupon claimed: Welcome coupon") != null);
    }

    /**
     * Removes and returns the next intent started anywhere in the app; each call consumes one.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
