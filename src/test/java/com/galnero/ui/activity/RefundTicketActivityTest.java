/*
 * Drives refunds from a paid order's detail screen against the test server. A daily line is
 * refunded by chosen days and an intercity line by ticket count. OrderSteps places and pays each
 * order, MyOrderDetailActivityTest.open shows its detail, and openRefund follows the detail's
 * refund button to RefundTicketActivity. After a confirmed refund the tests check the wallet
 * through balance() and the reloaded refund records on the detail, then open a record in
 * RefundDetailActivity. cell() finds a day cell on both calendars, because the two screens tag
 * their cells differently.
 */
package com.galnero.ui.activity;

import static com.galnero.ui.activity.OrderSteps.text;
import static com.galnero.ui.activity.OrderSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galnero.DemoUser;
import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.entity.LineScheduleInfo;
import com.galnero.network.parser.MyWalletParser;
import com.galnero.ui.view.calendar.month.MonthCellDescriptor;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RefundTicketActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
        DemoUser.logIn();
    }

    @Test
    public void twoOfThreeDaysAreRefundedToTheWalletAndTheRecordShowsSuccess() {
        List<LineScheduleInfo> days = OrderSteps.saleDays("S002", 3);
        // One seat on each of the three days, no coupon (0), paid from the wallet.
        String order = OrderSteps.buy("S002", days, 0, true);
        MyOrderDetailActivity detail = MyOrderDetailActivityTest.open(order);
        // The balance is read before refunding, so the later check is on the difference, not on a
        // fixed amount.
        int balance = balance();

        RefundTicketActivity refund = openRefund(detail).get();
        tapDay(refund, days.get(0).date);
        tapDay(refund, days.get(1).date);
        // Idling a second lets the two day taps settle before the amount is waited on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestServer.waitFor(() -> "18".equals(text(refund.findViewById(R.id.tvRefundMoney))));
        assertEquals("共2天", text(refund.findViewById(R.id.tvDay)));
        refund.findViewById(R.id.tvSubmitOrder).performClick();
        // The refund is sent only through the confirm dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        TestServer.waitFor(refund::isFinishing);
        assertEquals("退票成功", toast());
        // RESULT_OK is the result the detail screen gets back from the refund screen.
        assertEquals(Activity.RESULT_OK, shadowOf(refund).getResultCode());
        // The screen showed 18 for two days and the wallet balance rises by 1800, so the two
        // figures differ by a factor of one hundred.
        assertEquals(balance + 1800, balance());

        // the detail reloads and lists the refund; its record opens the refund detail
        TestServer.waitFor(() -> detail.findViewById(R.id.rlRefundLayout).getVisibility() == View.VISIBLE);
        assertEquals("退票记录 : 1次", text(detail.findViewById(R.id.tvRefundTimes)));
        // Tapping the refund layout lists the records in llRefundDetail.
        detail.findViewById(R.id.rlRefundLayout).performClick();
        ViewGroup records = detail.findViewById(R.id.llRefundDetail);
        assertEquals("退票成功", text(records.getChildAt(0).findViewById(R.id.tvStatus)));
        records.getChildAt(0).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        RefundDetailActivity record = Robolectric.buildActivity(RefundDetailActivity.class, open).setup().get();
        assertEquals("退票成功", text(record.findViewById(R.id.tvOrderStatus)));
        assertEquals("18元", text(record.findViewById(R.id.tvRefundMoney)));
        assertEquals("2天", text(record.findViewById(R.id.tvDay)));
        // On the record's calendar the first refunded day shows 已退; cell() reads the descriptor
        // tag this screen uses.
        assertEquals("已退", text(cell(record.findViewById(R.id.calendar_view), days.get(0).date).findViewById(R.id.tvState)));

        // a record that comes without its refunded days still opens
        for (JsonElement r : TestServer.state().getAsJsonArray("refunds")) r.getAsJsonObject().remove("refund_sub_order_list");
        // A fresh detail screen is opened, so the records stripped of their day lists are fetched
        // again.
        MyOrderDetailActivity again = MyOrderDetailActivityTest.open(order);
        TestServer.waitFor(() -> again.findViewById(R.id.rlRefundLayout).getVisibility() == View.VISIBLE);
        again.findViewById(R.id.rlRefundLayout).performClick();
        ((ViewGroup) again.findViewById(R.id.llRefundDetail)).getChildAt(0).performClick();
        RefundDetailActivity bare = Robolectric.buildActivity(RefundDetailActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        assertEquals("退票成功", text(bare.findViewById(R.id.tvOrderStatus)));
    }

    @Test
    public void anIntercityOrderIsRefundedByTicketCount() {
        // Two tickets on one intercity day; the refund below takes back one of them.
        MyOrderDetailActivity detail = MyOrderDetailActivityTest.open(OrderSteps.buy("C001", OrderSteps.saleDays("C001", 1), 2, 0, true));
        RefundTicketActivity refund = openRefund(detail).get();
        // One tap on the add button must bring the count to one ticket.
        refund.findViewById(R.id.ivCountAdd).performClick();
        TestServer.waitFor(() -> "共1张".equals(text(refund.findViewById(R.id.tvDay))) && !"0".equals(text(refund.findViewById(R.id.tvRefundMoney))));
        // The amount is read only after it leaves 0, so the record check compares with the figure
        // the screen worked out.
        String amount = text(refund.findViewById(R.id.tvRefundMoney));
        refund.findViewById(R.id.tvSubmitOrder).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        TestServer.waitFor(refund::isFinishing);
        assertEquals("退票成功", toast());

        TestServer.waitFor(() -> detail.findViewById(R.id.rlRefundLayout).getVisibility() == View.VISIBLE);
        ViewGroup records = detail.findViewById(R.id.llRefundDetail);
        assertEquals("共1张", text(records.getChildAt(0).findViewById(R.id.tvDayCount)));
        records.getChildAt(0).performClick();
        RefundDetailActivity record = Robolectric.buildActivity(RefundDetailActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("1张", text(record.findViewById(R.id.tvDay)));
        // The record shows that same amount with 元 appended.
        assertEquals(amount + "元", text(record.findViewById(R.id.tvRefundMoney)));
    }

    @Test
    public void submittingWithNoDayChosenAsksForOne() {
        MyOrderDetailActivity detail = MyOrderDetailActivityTest.open(OrderSteps.buy("S001", OrderSteps.saleDays("S001", 1), 0, true));
        RefundTicketActivity refund = openRefund(detail).get();
        // With no day chosen, submitting only shows a toast, and the screen stays open.
        refund.findViewById(R.id.tvSubmitOrder).performClick();
        assertEquals("请选择至少一个日期", toast());
        assertEquals(false, refund.isFinishing());
    }

    /** The paid order's "退票" button opens the refund screen for a result. */
    private static ActivityController<RefundTicketActivity> openRefund(MyOrderDetailActivity detail) {
        detail.findViewById(R.id.tvCancel).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        // Checking the class fails early if the button started some other screen.
        assertEquals(RefundTicketActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(RefundTicketActivity.class, open).setup();
    }

    private static void tapDay(RefundTicketActivity refund, String date) {
        cell(refund.findViewById(R.id.calendar_view), date).performClick();
    }

    /** The calendar's enabled cell for a day (yyyy-MM-dd), from the month rows the screen's adapter makes. */
    private static View cell(ListView calendar, String date) {
        // Descriptor dates are formatted with the schedule's own yyyy-MM-dd pattern, so both tag
        // kinds compare as plain text.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Each month row is built fresh by getView with no recycled view, so months not on screen
        // are searched too.
        for (int i = calendar.getHeaderViewsCount(); i < calendar.getAdapter().getCount(); i++) {
            ViewGroup grid = calendar.getAdapter().getView(i, null, calendar).findViewById(R.id.calendar_grid);
            for (int w = 0; w < grid.getChildCount(); w++) {
                ViewGroup week = (ViewGroup) grid.getChildAt(w);
                for (int c = 0; c < week.getChildCount(); c++) {
                    View cell = week.getChildAt(c);
                    // the refund screen tags a cell with its day, the refund detail with its descriptor
                    Object tag = cell.getTag();
                    String d = tag instanceof MonthCellDescriptor ? day.format(((MonthCellDescriptor) tag).getDate()) : (String) tag;
                    // Only an enabled cell with the day counts, and a matching disabled cell is
                    // passed over.
                    if (date.equals(d) && cell.isEnabled()) return cell;
                }
            }
        }
        // Failing here names the missing date instead of leaving a null for the caller to trip on.
        throw new AssertionError("no cell for " + date);
    }

    private static int balance() {
        // getMyWallet's reply is parsed by MyWalletParser, and a missing parser fails the
        // assertion below before balance is read.
        MyWalletParser wallet = (MyWalletParser) OrderSteps.call((m, l) -> m.getMyWallet(l, 0)).mParser;
        assertNotNull(wallet);
        return wallet.balance;
    }
}
