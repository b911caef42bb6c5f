/*
 * Buys a month ticket, and checks a season ticket's price, through MonthTicketActivity,
 * PaymentDetailActivity and PayActivity. Each figure a screen shows is compared with what the
 * server returns for the same line. Expected values are read from the server first with
 * BuySteps.call and data, so the test follows the server's seed data. The month test pays from the
 * company account, then reads back the order and the balance from the server.
 */
package com.galnero.ui.activity;

import com.galnero.DemoUser;
import static com.galnero.ui.activity.BuySteps.call;
import static com.galnero.ui.activity.BuySteps.data;
import static com.galnero.ui.activity.BuySteps.next;
import static com.galnero.ui.activity.BuySteps.nextIntent;
import static com.galnero.ui.activity.BuySteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.network.UrlHttpManager;
import com.galnero.utils.StringUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MonthTicketActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
        DemoUser.logIn();
    }

    @Test
    public void aMonthTicketIsPaidFromTheCompanyAccount() throws Exception {
        // The first month on sale for line S001. Its discount message, price and day count are
        // what the screens must show.
        JSONObject month = data(call(l -> UrlHttpManager.getInstance().getLineScheduleList(l, "S001", 1)))
                .getJSONArray("month_schedule_list").getJSONObject(0);
        // The balance is read before buying, so the payment can be checked as a difference.
        int companyBalance = data(call(l -> UrlHttpManager.getInstance().getCompanyLinesInfo(l, 2))).getInt("person_balance");
        MonthTicketActivity screen = open("S001", false);
        ListView months = (ListView) screen.findViewById(R.id.lvMonthTicket);
        assertEquals(month.getString("discount_message"), text(screen, R.id.tvDisCountMsg));
        // Picking the first month fills in the price to pay.
        months.performItemClick(months.getChildAt(0), 0, 0);
        // The expected text is Java's print of a double, so a price of 300 reads "300.0".
        assertEquals(String.valueOf(month.getDouble("month_price")), text(screen, R.id.tvRealMoney));
        screen.findViewById(R.id.btSubmitOrder).performClick();

        PaymentDetailActivity detail = next(PaymentDetailActivity.class);
        // The confirm button is only enabled after the screen has loaded, so the test waits for
        // it.
        TestServer.waitFor(() -> detail.findViewById(R.id.btConfirm).isEnabled());
        assertEquals("(月票)" + month.getInt("day_count") + "天", text(detail, R.id.tvCountDesc));
        detail.findViewById(R.id.btConfirm).performClick();

        PayActivity pay = next(PayActivity.class);
        TestServer.waitFor(() -> pay.findViewById(R.id.btConfirm).isEnabled());
        BuySteps.payRow(pay, "企业支付").performClick();
        // Choosing the company row puts the company payment label on the button.
        assertTrue(text(pay, R.id.btConfirm).startsWith("企业支付："));
        pay.findViewById(R.id.btConfirm).performClick();
        // A company payment goes on to WebViewActivity.
        assertEquals(WebViewActivity.class.getName(), nextIntent().getComponent().getClassName());

        // Reads the order back by the order number that PayActivity was started with.
        JSONObject order = data(call(l -> UrlHttpManager.getInstance().myOrdersDetail(l, pay.getIntent().getStringExtra("order_number"), 3)))
                .getJSONObject("order_info");
        assertEquals(1, order.getInt("status"));
        assertEquals(5, order.getInt("pay_type"));
        assertEquals(2, order.getInt("ticket_model"));
        // One sub-order per day of the month bought.
        assertEquals(month.getInt("day_count"), order.getJSONArray("sub_order_list").length());
        // real_price is scaled by 100 and rounded to compare with person_balance. Rounding
        // matters: 12.99 * 100 is 1298.9999999999998, which a plain cast would cut to 1298, while
        // round gives 1299.
        int paid = (int) Math.round(order.getDouble("real_price") * 100);
        assertEquals(companyBalance - paid, data(call(l -> UrlHttpManager.getInstance().getCompanyLinesInfo(l, 4))).getInt("person_balance"));
    }

    @Test
    public void theSeasonTicketTakesEveryMonthOnSaleAtItsPackagePrice() throws Exception {
        // The season ticket of line S002, with its list of months.
        JSONObject season = data(call(l -> UrlHttpManager.getInstance().getLineScheduleList(l, "S002", 1))).getJSONObject("season_ticket");
        int days = 0;
        // Sums day_count over every month in the season: months of 30, 31 and 30 days give 91.
        for (int k = 0; k < season.getJSONArray("month_schedule_list").length(); k++)
            days += season.getJSONArray("month_schedule_list").getJSONObject(k).getInt("day_count");
        // price_fee is a string in hundredths, so "45000" gives 450.0.
        double price = Integer.parseInt(season.getString("price_fee")) / 100.0;
        MonthTicketActivity screen = open("S002", true);
        assertEquals(String.valueOf(price), text(screen, R.id.tvRealMoney));
        screen.findViewById(R.id.btSubmitOrder).performClick();

        PaymentDetailActivity detail = next(PaymentDetailActivity.class);
        assertEquals("(季票)" + days + "天", text(detail, R.id.tvCountDesc));
        // The detail screen formats the total with StringUtil.getFormatPriceString rather than
        // String.valueOf.
        assertEquals(StringUtil.getFormatPriceString(price) + "元", text(detail, R.id.tvTotalMoney));
    }

    /**
     * Starts MonthTicketActivity from a bare Activity, as a line detail screen would, then waits
     * until the month list has rows. The season flag asks for the season ticket instead of single
     * months.
     */
    private static MonthTicketActivity open(String lineCode, boolean season) {
        Activity lineDetail = Robolectric.buildActivity(Activity.class).setup().get();
        MonthTicketActivity.startThisActivity(lineDetail, lineCode, BuySteps.line(lineCode), false, season);
        MonthTicketActivity screen = next(MonthTicketActivity.class);
        TestServer.waitFor(() -> ((ListView) screen.findViewById(R.id.lvMonthTicket)).getChildCount() > 0);
        return screen;
    }
}
