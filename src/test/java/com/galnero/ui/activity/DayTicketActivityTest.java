/*
 * Tests buying day tickets from DayTicketActivity's calendar. One test picks days, goes through
 * PaymentDetailActivity, a coupon and PayActivity, then checks the server's order, wallet and
 * tickets. Others cover rounding a price with cents, the empty-selection toast, group-buy lines,
 * an unpaid order offered instead of a new one, and the extra-bus link. open starts the screen
 * from a bare activity for a line from BuySteps and waits until bookableCells finds days on sale,
 * so each test begins with a filled calendar. Later screens are picked up with BuySteps.next, and
 * the coupon result is passed back with receiveResult.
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.LineDetailBaseInfo;
import com.galnero.network.UrlHttpManager;
import com.galnero.ui.view.calendar.month.MonthCellDescriptor;
import com.google.gson.JsonElement;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DayTicketActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
        DemoUser.logIn();
    }

    @Test
    public void twoDaysWithACouponArePaidFromTheWallet() throws Exception {
        // The balance is read before buying so the final check can compare against it.
        int balance = data(call(l -> UrlHttpManager.getInstance().getMyWallet(l, 2))).getInt("balance");
        DayTicketActivity day = open("S001");
        List<String> dates = new ArrayList<>();
        // Each cell's tag is its MonthCellDescriptor. Its date is kept in yyyy-MM-dd form to match
        // the tickets' start_date.
        for (View cell : bookableCells(day).subList(0, 2)) {
            cell.performClick();
            dates.add(TimeUtil.dateFormatToString(((MonthCellDescriptor) cell.getTag()).getDate(), "yyyy-MM-dd"));
        }
        assertEquals("共2天", text(day, R.id.tvDayCount));
        // Two days at 9 each give 18.
        assertEquals("18", text(day, R.id.tvRealMoney));
        day.findViewById(R.id.btSubmitOrder).performClick();

        PaymentDetailActivity detail = next(PaymentDetailActivity.class);
        TestServer.waitFor(() -> detail.findViewById(R.id.btConfirm).isEnabled());
        assertEquals("(日票)2天", text(detail, R.id.tvCountDesc));
        assertEquals("18元", text(detail, R.id.tvTotalMoney));
        detail.findViewById(R.id.rlCouponLayout).performClick();
        Intent pick = nextIntent();
        CouponListActivity coupons = Robolectric.buildActivity(CouponListActivity.class, pick).setup().get();
        TestServer.waitFor(() -> !all(coupons.findViewById(R.id.listView), R.id.llCouponLayout).isEmpty());
        row(coupons.findViewById(R.id.listView), R.id.llCouponLayout, R.id.tvPrice, "5").performClick();
        // The coupon screen's result reaches detail only through this hand-back.
        shadowOf(detail).receiveResult(pick, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("-5元", text(detail, R.id.tvCouponMoney));
        // 18 minus the 5 coupon leaves 13 to pay.
        assertEquals("13元", text(detail, R.id.tvPayTotalMoney));
        detail.findViewById(R.id.btConfirm).performClick();

        PayActivity pay = next(PayActivity.class);
        TestServer.waitFor(() -> pay.findViewById(R.id.btConfirm).isEnabled());
        // the server lists the wallet first and selected
        assertEquals("钱包支付：13元", text(pay, R.id.btConfirm));
        pay.findViewById(R.id.btConfirm).performClick();
        Intent success = nextIntent();
        assertEquals(WebViewActivity.class.getName(), success.getComponent().getClassName());
        // A successful payment finishes the day screen as well.
        assertTrue(day.isFinishing());

        // The order number is the one PayActivity was started with.
        String orderNumber = pay.getIntent().getStringExtra("order_number");
        JSONObject order = data(call(l -> UrlHttpManager.getInstance().myOrdersDetail(l, orderNumber, 1))).getJSONObject("order_info");
        assertEquals(1, order.getInt("status"));
        assertEquals(7, order.getInt("pay_type"));
        assertEquals(13.0, order.getDouble("real_price"), 0.001);
        // The balance counts hundredths, so paying 13.0 lowers it by 1300.
        assertEquals(balance - 1300, data(call(l -> UrlHttpManager.getInstance().getMyWallet(l, 2))).getInt("balance"));
        JSONArray tickets = data(call(l -> UrlHttpManager.getInstance().getCurrentTicket(l, 3))).getJSONArray("ticket_list");
        List<String> ticketDays = new ArrayList<>();
        for (int k = 0; k < tickets.length(); k++)
            if (tickets.getJSONObject(k).getString("line_code").equals("S001")) ticketDays.add(tickets.getJSONObject(k).getString("start_date"));
        assertTrue(ticketDays.containsAll(dates));
    }

    @Test
    public void aPriceWithCentsReachesThePayScreenWhole() {
        // 9.95 times 100 is 994.999… as a double
        for (JsonElement line : TestServer.state().getAsJsonArray("lines"))
            if ("S001".equals(line.getAsJsonObject().get("line_code").getAsString())) line.getAsJsonObject().addProperty("discount_price", 9.95);
        DayTicketActivity day = open("S001");
        bookableCells(day).get(0).performClick();
        day.findViewById(R.id.btSubmitOrder).performClick();
        PaymentDetailActivity detail = next(PaymentDetailActivity.class);
        TestServer.waitFor(() -> detail.findViewById(R.id.btConfirm).isEnabled());
        detail.findViewById(R.id.btConfirm).performClick();
        // The amount reaches PayActivity in hundredths as a string. Rounding gives 995, while
        // cutting 994.999… down would give 994.
        assertEquals("995", next(PayActivity.class).getIntent().getStringExtra("real_price"));
    }

    @Test
    public void confirmingWithoutADayAsksForOne() {
        DayTicketActivity day = open("S001");
        day.findViewById(R.id.btSubmitOrder).performClick();
        assertEquals("请至少选择一天", BuySteps.toast());
        // Nothing may be started when no day is chosen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void aGroupBuyLineSellsItsDaysAsAGroupBuy() {
        // P001 is a group-buy line; the title and the payment card say so.
        DayTicketActivity day = open("P001");
        assertEquals("拼团购票", text(day, R.id.titleTextView));
        // The extra-bus link is hidden on group-buy lines.
        assertEquals(View.GONE, day.findViewById(R.id.requestOpenLine).getVisibility());
        bookableCells(day).get(0).performClick();
        day.findViewById(R.id.btSubmitOrder).performClick();
        PaymentDetailActivity detail = next(PaymentDetailActivity.class);
        assertEquals("拼团中", text(detail, R.id.tvLineCard));
    }

    @Test
    public void anUnpaidOrderOnTheLineIsOfferedInsteadOfANewOne() throws Exception {
        // Gives the number of an unpaid order on S003, which the dialog should offer.
        String unpaid = BuySteps.unpaidOrder("S003");
        DayTicketActivity day = open("S003");
        bookableCells(day).get(0).performClick();
        day.findViewById(R.id.btSubmitOrder).performClick();
        // The dialog comes after the server reports the unpaid order. The wait also needs its
        // positive button, so a dialog without one is not taken.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        Intent detail = nextIntent();
        assertEquals(MyOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Accepting opens the existing order's detail instead of placing a new one.
        assertEquals(unpaid, detail.getStringExtra("order_number"));
    }

    @Test
    public void theExtraBusLinkShowsTheRequestAndOpensItsForm() {
        // the demo user has already asked for an extra bus on S002
        DayTicketActivity day = open("S002");
        // The link text is set from the server's answer, so it is awaited.
        TestServer.waitFor(() -> text(day, R.id.requestOpenLine).startsWith("您已经申请加开班次"));
        day.findViewById(R.id.requestOpenLine).performClick();
        String url = nextIntent().getStringExtra(WebViewActivity.KEY_URL);
        // The URL is the failure message, so a wrong link is shown.
        assertTrue(url, url.contains("page=request_open") && url.contains("line_code=S002"));
    }

    private static DayTicketActivity open(String lineCode) {
        Activity lineDetail = Robolectric.buildActivity(Activity.class).setup().get();
        LineDetailBaseInfo line = BuySteps.line(lineCode);
        // The line's preSaleFlag of 1 becomes the pre-sale boolean.
        DayTicketActivity.startThisActivity(lineDetail, lineCode, line, line.preSaleFlag == 1, null);
        DayTicketActivity day = next(DayTicketActivity.class);
        TestServer.waitFor(() -> !bookableCells(day).isEmpty());
        return day;
    }

    /** Calendar days on sale with seats left, in date order. */
    private static List<View> bookableCells(Activity day) {
        List<View> cells = new ArrayList<>();
        for (View state : all(day.findViewById(R.id.calendar_view), R.id.tvState))
            if (((TextView) state).getText().toString().startsWith("余")) cells.add((View) state.getParent());
        return cells;
    }
}
