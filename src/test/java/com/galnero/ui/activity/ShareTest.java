/*
 * Checks the share sheet that the invite screen opens for one of the rider's lines. setUp starts
 * the local test server, logs the demo user in, and fetches the first valid line through the same
 * request the bus tab makes. The test then hands that line to InviteRideActivity as its
 * "validLineInfo" extra and taps invite. It waits for the dialog holding the channel buttons and
 * checks that all four are visible. Finally it taps a WeChat channel and a QQ channel and waits
 * for the toast each path ends with.
 */
package com.galnero.ui.activity;

import com.galnero.DemoUser;
import static com.galnero.Views.text;
import static com.galnero.Views.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.entity.ValidLineInfo;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.parser.MyValidLineListParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * The first line the server lists for the demo user, fetched again before each test.
     */
    private ValidLineInfo line;

    @Before
    public void setUp() {
        TestServer.start();
        DemoUser.logIn();
        // the rider's line as the bus tab gets it from the server
        line = ((MyValidLineListParser) BuySteps.call(l -> UrlHttpManager.getInstance().getMyValidLineList(l, 1)).inflater()).list.get(0);
    }

    @Test
    public void theShareSheetOnALineOffersTheServersChannelsAndWeChatAndQqTakeTheirAbsentPaths() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteRideActivity.class).putExtra("validLineInfo", line);
        InviteRideActivity invite = Robolectric.buildActivity(InviteRideActivity.class, intent).setup().get();
        assertNotNull(text(invite.getWindow().getDecorView(), "Science Park North"));
        invite.findViewById(R.id.btInvite).performClick();
        // The sheet appears asynchronously, so the wait checks both that a dialog exists and that
        // it is the one carrying the QQ button rather than an earlier dialog.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnQQ) != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.btnWxFriends, R.id.btnWxTimeline, R.id.btnQQ, R.id.btnQZone}) {
            assertEquals(View.VISIBLE, sheet.findViewById(id).getVisibility());
        }

        sheet.findViewById(R.id.btnWxFriends).performClick();
        // the channel's icon is loaded first, then WeChat is found missing
        TestServer.waitFor(() -> "请先安装微信，再进行分享".equals(toast()));
        sheet.findViewById(R.id.btnQQ).performClick();
        TestServer.waitFor(() -> "分享取消".equals(toast()));
        // Neither failed channel dismisses the sheet, so it is still open after both taps.
        assertEquals(true, sheet.isShowing());
    }
}
