/*
 * Checks that choosing WeChat or Alipay on the pay screen leaves an unpaid order unpaid on the
 * server. BuySteps makes an unpaid S003 order, and PayActivity is started from a blank host
 * activity with the order number and an amount. Each payment row is chosen by its label before
 * confirm is pressed. status() reads order_info.status from the server's order detail, and it must
 * stay 0 after both attempts.
 */
package com.galnero.ui.activity;

import com.galnero.DemoUser;
import static com.galnero.ui.activity.BuySteps.call;
import static com.galnero.ui.activity.BuySteps.data;
import static com.galnero.ui.activity.BuySteps.next;
import static com.galnero.ui.activity.BuySteps.nextIntent;
import static com.galnero.ui.activity.BuySteps.payRow;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.network.UrlHttpManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
        DemoUser.logIn();
    }

    @Test
    public void weChatAndAlipayLeaveTheOrderUnpaid() throws Exception {
        String orderNumber = BuySteps.unpaidOrder("S003");
        // A bare Activity serves as the caller for startThisActivity; the started screen is taken
        // afterwards with next.
        Activity orderDetail = Robolectric.buildActivity(Activity.class).setup().get();
        PayActivity.startThisActivity(orderDetail, orderNumber, "600");
        PayActivity pay = next(PayActivity.class);
        // Confirm is only pressed once it is enabled, so the row choices below act on a loaded
        // screen.
        TestServer.waitFor(() -> pay.findViewById(R.id.btConfirm).isEnabled());

        // no WeChat app on this device
        payRow(pay, "微信支付").performClick();
        pay.findViewById(R.id.btConfirm).performClick();
        assertEquals(pay.getString(R.string.install_wx_first), BuySteps.toast());
        assertEquals(0, status(orderNumber));

        // Alipay is not paid here: the order's detail opens instead of the success page
        payRow(pay, "支付宝支付").performClick();
        pay.findViewById(R.id.btConfirm).performClick();
        Intent detail = nextIntent();
        assertEquals(MyOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(orderNumber, detail.getStringExtra("order_number"));
        assertEquals(0, status(orderNumber));
    }

    private static int status(final String orderNumber) throws Exception {
        // The reply's data is read as JSON, and a missing order_info or status makes getJSONObject
        // or getInt throw, failing the test.
        return data(call(l -> UrlHttpManager.getInstance().myOrdersDetail(l, orderNumber, 3))).getJSONObject("order_info").getInt("status");
    }
}
