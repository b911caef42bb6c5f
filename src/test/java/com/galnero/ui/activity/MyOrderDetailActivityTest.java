/*
 * Covers the order detail screen for an unpaid order with a coupon, for a paid order, and for an
 * order number the server does not know. Coupons and seats are checked back on the server through
 * OrderSteps.call, so the test sees what the server stored and not only what the screen shows.
 * open builds the screen from an order number and waits until that number is shown.
 */
package com.galnero.ui.activity;

import static com.galnero.ui.activity.OrderSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.galnero.DemoUser;
import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.entity.CouponInfo;
import com.galnero.entity.LineScheduleInfo;
import com.galnero.network.parser.CouponListParser;
import com.galnero.network.parser.LineScheduleListParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyOrderDetailActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
        DemoUser.logIn();
    }

    @Test
    public void anUnpaidOrderIsPaidOnOrCancelledGivingBackSeatsAndCoupon() {
        List<LineScheduleInfo> days = OrderSteps.saleDays("S002", 2);
        // The id of the unused WELCOME5 coupon, read before it is spent on the order.
        long coupon = couponId("WELCOME5");
        String order = OrderSteps.buy("S002", days, coupon, false);
        // Once the order uses the coupon it is no longer among the unused ones, so the lookup
        // gives 0.
        assertEquals(0, couponId("WELCOME5"));

        MyOrderDetailActivity detail = open(order);
        assertEquals("待支付", text(detail.findViewById(R.id.tvOrderStatus)));
        // The total of 18, minus the 5 coupon below, leaves 13 to pay.
        assertEquals("18元", text(detail.findViewById(R.id.tvTotalMoney)));
        assertEquals("-5元", text(detail.findViewById(R.id.tvCouponPrice)));
        assertEquals("13元", text(detail.findViewById(R.id.tvRealMoney)));
        detail.findViewById(R.id.tvSubmitOrder).performClick();
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // PayActivity gets the price as a string in hundredths, so 13 becomes "1300".
        assertEquals("1300", pay.getStringExtra("real_price"));

        // Cancelling is done on a newly opened screen for the same order.
        detail = open(order);
        detail.findViewById(R.id.tvCancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        // detail has been reassigned, so the lambda below needs this final copy.
        MyOrderDetailActivity shown = detail;
        TestServer.waitFor(() -> "订单已取消".equals(text(shown.findViewById(R.id.tvOrderStatus))));
        assertEquals(View.GONE, detail.findViewById(R.id.tvCancel).getVisibility());
        // the server took the seats and the coupon back
        assertEquals(coupon, couponId("WELCOME5"));
        LineScheduleListParser now = (LineScheduleListParser) OrderSteps.call((m, l) -> m.getLineScheduleList(l, "S002", 0)).mParser;
        // Only the first bought day is checked, matched by date: its valid seats are back to the
        // count read before buying.
        for (LineScheduleInfo d : now.scheduleList)
            if (d.date.equals(days.get(0).date)) assertEquals(days.get(0).validSeat, d.validSeat);
    }

    @Test
    public void aPaidOrderIsBoughtAgainAndSharesACoupon() {
        MyOrderDetailActivity detail = open(OrderSteps.buy("S003", OrderSteps.saleDays("S003", 1), 0, true));
        assertEquals("已支付", text(detail.findViewById(R.id.tvOrderStatus)));
        // A paid order offers a refund on the cancel button.
        assertEquals("退票", text(detail.findViewById(R.id.tvCancel)));
        // For a paid order, the submit button buys again: it opens LineDetailActivity with the
        // order's line code.
        detail.findViewById(R.id.tvSubmitOrder).performClick();
        Intent again = shadowOf(detail).getNextStartedActivity();
        assertEquals(LineDetailActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("S003", again.getStringExtra("line_code"));

        // The share icon shows only after the screen has loaded, so the test waits for it.
        TestServer.waitFor(() -> detail.findViewById(R.id.ivShareCoupon).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.ivShareCoupon).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anOrderTheServerDoesNotKnowClosesTheDetail() {
        // D000 is a number the server does not know; the screen closes itself and shows a toast.
        MyOrderDetailActivity detail = Robolectric.buildActivity(MyOrderDetailActivity.class, intent("D000")).setup().get();
        TestServer.waitFor(detail::isFinishing);
        assertEquals("订单无效,请重新选择", OrderSteps.toast());
    }

    private static Intent intent(String orderNumber) {
        // as MyOrderDetailActivity.startThisActivity puts it
        return new Intent(RuntimeEnvironment.getApplication(), MyOrderDetailActivity.class).putExtra("order_number", orderNumber);
    }

    /**
     * Not private, so other tests in the package can call it. A non-empty order number means the
     * order has loaded.
     */
    static MyOrderDetailActivity open(String orderNumber) {
        MyOrderDetailActivity detail = Robolectric.buildActivity(MyOrderDetailActivity.class, intent(orderNumber)).setup().get();
        TestServer.waitFor(() -> !text(detail.findViewById(R.id.tvOrderNumber)).isEmpty());
        return detail;
    }

    /** The id of the user's unused coupon with this code, 0 when there is none. */
    private static long couponId(String code) {
        // Returns the first coupon whose code matches, or 0 when none matches.
        CouponListParser p = (CouponListParser) OrderSteps.call((m, l) -> m.getCouponList(l, 1, 20, 0)).mParser;
        for (CouponInfo c : p.list) if (code.equals(c.couponCode)) return c.couponId;
        return 0;
    }
}
