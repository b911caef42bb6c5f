/*
 * Tests CouponListActivity as reached from payment on line S001: redeeming a code through the
 * title's dialog, using a coupon worth more than the price, the server's message for a bad code,
 * and the separate list of expired coupons. setUp logs in and stores a bookable schedule day in
 * date, which each test passes when starting the screens. Screens are started from a bare Activity
 * and picked up with BuySteps.next. A coupon's result is handed back by hand with receiveResult.
 * redeem waits for a new toast, so each assertion sees the server's answer.
 */
package com.galnero.ui.activity;

import com.galnero.DemoUser;
import static com.galnero.ui.activity.BuySteps.all;
import static com.galnero.ui.activity.BuySteps.call;
import static com.galnero.ui.activity.BuySteps.data;
import static com.galnero.ui.activity.BuySteps.next;
import static com.galnero.ui.activity.BuySteps.nextIntent;
import static com.galnero.ui.activity.BuySteps.row;
import static com.galnero.ui.activity.BuySteps.text;
import static com.galnero.ui.activity.BuySteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.network.UrlHttpManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CouponListActivityTest {

    /**
     * Date of a schedule day with status "1"; it stays null if the schedule has none.
     */
    private String date;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        DemoUser.logIn();
        JSONArray days = data(call(l -> UrlHttpManager.getInstance().getLineScheduleList(l, "S001", 1))).getJSONArray("schedule_list");
        // Walking backwards and overwriting leaves the first matching day in list order. For
        // statuses 0, 1, 1 on days d0, d1, d2, k=2 sets d2 and then k=1 sets d1.
        for (int k = days.length() - 1; k >= 0; k--)
            if (days.getJSONObject(k).getString("status").equals("1")) date = days.getJSONObject(k).getString("date");
    }

    @Test
    public void aRedeemedCodePaysAWholeDay() throws Exception {
        Activity dayTicket = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentDetailActivity.startThisActivity(dayTicket, BuySteps.line("S001"), 9.0, "1", false, 1, date, 10);
        PaymentDetailActivity detail = next(PaymentDetailActivity.class);
        // Confirm is enabled only after the order details load, so the coupon row is used only
        // after that.
        TestServer.waitFor(() -> detail.findViewById(R.id.btConfirm).isEnabled());
        detail.findViewById(R.id.rlCouponLayout).performClick();
        Intent pick = nextIntent();
        CouponListActivity coupons = Robolectric.buildActivity(CouponListActivity.class, pick).setup().get();
        TestServer.waitFor(() -> coupons.findViewById(R.id.listView).isShown());

        redeem(coupons, "FREE10");
        assertEquals("成功添加优惠券~", BuySteps.toast());
        // The list refreshes from the server, and two rows means the redeemed coupon has joined
        // it.
        TestServer.waitFor(() -> all(coupons.findViewById(R.id.listView), R.id.llCouponLayout).size() == 2);
        row(coupons.findViewById(R.id.listView), R.id.llCouponLayout, R.id.tvPrice, "10").performClick();
        // Hands the coupon screen's result to detail, as onActivityResult would get it.
        shadowOf(detail).receiveResult(pick, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("-10元", text(detail, R.id.tvCouponMoney));
        // The coupon shows its full 10 off, but the total stops at zero rather than going to -1 on
        // the 9.0 price.
        assertEquals("0元", text(detail, R.id.tvPayTotalMoney));

        // nothing left to pay: the success page opens without the pay screen
        detail.findViewById(R.id.btConfirm).performClick();
        Intent success = nextIntent();
        assertEquals(WebViewActivity.class.getName(), success.getComponent().getClassName());
        String orderNumber = Uri.parse(success.getStringExtra(WebViewActivity.KEY_URL)).getQueryParameter("order_number");
        // The order is read back from the server to see how it was settled.
        JSONObject order = data(call(l -> UrlHttpManager.getInstance().myOrdersDetail(l, orderNumber, 2))).getJSONObject("order_info");
        assertEquals(1, order.getInt("status"));
        assertEquals(0, order.getInt("pay_type"));
        // The server records only 9.0 of the 10 coupon as used: the part that covered the price.
        assertEquals(9.0, order.getDouble("coupon_price"), 0.001);
    }

    @Test
    public void aWrongCodeGetsTheServersMessage() {
        CouponListActivity coupons = openList();
        Dialog dialog = redeem(coupons, "NOSUCHCODE");
        // The toast is passed as the failure message so a wrong text is shown.
        assertTrue(BuySteps.toast(), BuySteps.toast().startsWith("invalid coupon code"));
        // the code can be corrected in the dialog, which stays up
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aWrongCodeLeavesTheNoCouponNoticeUp() {
        // Clearing the demo user's coupons in the server state makes the list open on its no-data
        // notice.
        for (JsonElement user : TestServer.state().getAsJsonArray("users"))
            if (user.getAsJsonObject().get("user_id").getAsLong() == DemoUser.ID) user.getAsJsonObject().add("coupons", new JsonArray());
        Activity paymentDetail = Robolectric.buildActivity(Activity.class).setup().get();
        CouponListActivity.startThisActivity(paymentDetail, BuySteps.line("S001"), 9.0, date, "1", 1, 6);
        CouponListActivity coupons = next(CouponListActivity.class);
        TestServer.waitFor(() -> coupons.findViewById(R.id.noDataLayout).isShown());
        // A failed redemption must not replace the notice with an empty list.
        redeem(coupons, "NOSUCHCODE");
        assertTrue(coupons.findViewById(R.id.noDataLayout).isShown());
    }

    @Test
    public void expiredCouponsAreListedApart() {
        CouponListActivity coupons = openList();
        // The link to expired coupons sits among the list's rows.
        withText(coupons.findViewById(R.id.listView), "查看已失效的优惠券").performClick();
        CouponUnvalidListActivity expired = next(CouponUnvalidListActivity.class);
        TestServer.waitFor(() -> !all(expired.findViewById(R.id.listView), R.id.llCouponLayout).isEmpty());
        assertTrue(text(expired, R.id.tvTime).endsWith("(已过期)"));
    }

    private CouponListActivity openList() {
        Activity paymentDetail = Robolectric.buildActivity(Activity.class).setup().get();
        CouponListActivity.startThisActivity(paymentDetail, BuySteps.line("S001"), 9.0, date, "1", 1, 6);
        CouponListActivity coupons = next(CouponListActivity.class);
        TestServer.waitFor(() -> coupons.findViewById(R.id.listView).isShown());
        return coupons;
    }

    /** Types a code into the title's redeem dialog and confirms it. */
    private static Dialog redeem(CouponListActivity coupons, String code) {
        // The redeem label is in the title bar, so it is searched from the whole decor view, not
        // the content.
        withText(coupons.getWindow().getDecorView(), "兑换").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.flDialogContent)).getChildAt(0)).setText(code);
        // The toast count is taken before confirming, so the wait sees only the toast from this
        // redemption.
        int toasts = ShadowToast.shownToastCount();
        dialog.findViewById(R.id.tvDialogPositive).performClick();
        TestServer.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        return dialog;
    }
}
