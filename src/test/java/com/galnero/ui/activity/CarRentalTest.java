/*
 * Checks the car rental flow against the test server with a logged-in demo user. The first test
 * fills the order form through the address search, the time wheel and the contact screen, confirms
 * the preview, reads the new order back from the list, then attaches the payment view to the
 * order's detail and submits it. The other tests check that a missing contact stops the form, and
 * that an app link opens a stored order, cancels it and reports an unknown id. pickAddress
 * completes one for-result search round trip, and linked follows a link the way SchemeUtil does.
 */
package com.galnero.ui.activity;

import com.galnero.DemoUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.entity.CarRentalInfo;
import com.galnero.ui.Ui;
import com.galnero.ui.view.carRental.CarRentalPayView;
import com.galnero.utils.SchemeUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.sql.Timestamp;
import java.time.Duration;
import java.time.LocalDate;

/** J31: the native car rental order, from its form to the server's list, and its payment without WeChat or Alipay. */
@RunWith(RobolectricTestRunner.class)
public class CarRentalTest {

    @Before
    public void setUp() {
        TestServer.start();
        // Logged in before each test, so the order screens and the server calls act for the demo
        // user.
        DemoUser.logIn();
    }

    @Test
    public void aSubmittedOrderListsWithItsStateAndItsPaymentStaysUnpaid() {
        EditCarRentalOrderActivity order = Robolectric.buildActivity(EditCarRentalOrderActivity.class).setup().get();
        // The tap starts the address search for a result, which pickAddress then carries out and
        // returns.
        order.findViewById(R.id.flStartLocation).performClick();
        pickAddress(order, "市民中心");
        order.findViewById(R.id.flEndLocation).performClick();
        pickAddress(order, "深圳北站");
        order.findViewById(R.id.flStartTime).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog time = ShadowDialog.getLatestDialog();
        // One row on the date wheel moves it to the next entry; the assertion below expects
        // tomorrow's date, followed by a space and the time.
        Ui.dragOneRow(time.findViewById(R.id.dateLoopView));
        time.findViewById(R.id.tvConfirm).performClick();
        assertTrue(((TextView) order.findViewById(R.id.tvStartTime)).getText().toString().startsWith(LocalDate.now().plusDays(1) + " "));
        ((EditText) order.findViewById(R.id.etPeopleCount)).setText("20");
        order.findViewById(R.id.btNext).performClick();

        // Checks that the started screen is the contact screen and builds it from the same intent,
        // so the trip filled in so far goes with it.
        EditCarRentalPeopleActivity people = Ui.next(order, EditCarRentalPeopleActivity.class);
        ((EditText) people.findViewById(R.id.etName)).setText("陈先生");
        people.findViewById(R.id.btNext).performClick();

        CarRentalDetailActivity preview = Ui.next(people, CarRentalDetailActivity.class);
        // The preview joins the city and the picked place with a space.
        assertEquals("深圳 市民中心", ((TextView) preview.findViewById(R.id.tvOnSite)).getText().toString());
        preview.findViewById(R.id.btConfirm).performClick();
        // Confirming submits the order asynchronously, so the list screen appears only after the
        // server replies.
        TestServer.waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
        MyCarRentalListActivity list = Ui.next(preview, MyCarRentalListActivity.class);
        // The pull-to-refresh widget wraps a plain ListView, whose adapter also counts header and
        // footer views.
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listView)).getRefreshableView();
        // With one header and one footer, for example, the count must reach three before an order
        // row exists.
        TestServer.waitFor(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        // The first position after the headers is the newest order's row.
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals("包车 | 单程", text(row, R.id.tvRentalCarType));
        assertEquals("待报价", text(row, R.id.tvStatus));
        assertEquals("报价中...", text(row, R.id.tvMoneyLeftFlag));

        // its payment, shown in the order's detail as the list read it from the server
        CarRentalInfo listed = (CarRentalInfo) rows.getAdapter().getItem(rows.getHeaderViewsCount());
        // The detail screen is opened through its own static starter with the listed order, and
        // Ui.next builds it.
        CarRentalOrderDetailActivity.startThisActivity(list, listed);
        CarRentalOrderDetailActivity detail = Ui.next(list, CarRentalOrderDetailActivity.class);
        CarRentalPayView pay = new CarRentalPayView(detail, listed);
        ((FrameLayout) detail.findViewById(R.id.flContent)).addView(pay.assignViews());
        pay.initData();
        View submit = detail.findViewById(R.id.tvSubmitOrder);
        submit.performClick();
        // The submit button stays disabled while the payment request is in flight and is enabled
        // again when it returns.
        assertFalse(submit.isEnabled());
        TestServer.waitFor(submit::isEnabled);
        assertFalse(detail.findViewById(R.id.rlAlipay).isEnabled());
        // Drains every start the detail made; none of them may be the payment-success screen.
        for (Intent started; (started = shadowOf(detail).getNextStartedActivity()) != null; )
            assertNotEquals(PayCarRentalSuccessActivity.class.getName(), started.getComponent().getClassName());
        // The detail stays open, so the order is still unpaid.
        assertFalse(detail.isFinishing());
    }

    @Test
    public void anOrderWithNoContactGetsTheAppsPromptAndGoesNoFurther() {
        // An empty trip under "info" gives the contact screen its input, with no contact name
        // typed.
        Intent withTrip = new Intent(RuntimeEnvironment.getApplication(), EditCarRentalPeopleActivity.class).putExtra("info", new CarRentalInfo());
        EditCarRentalPeopleActivity people = Robolectric.buildActivity(EditCarRentalPeopleActivity.class, withTrip).setup().get();
        people.findViewById(R.id.btNext).performClick();
        // BuySteps.toast reads both the app's own toast view and plain toasts.
        assertEquals("填写信息不完整请补全信息", BuySteps.toast());
        assertNull(shadowOf(people).getNextStartedActivity());
    }

    @Test
    public void aLinkToASubmittedOrderShowsItAndCancelsIt() {
        CarRentalInfo trip = new CarRentalInfo();
        // The trip is built directly, starting tomorrow at 09:00.
        trip.tripType = "1";
        trip.startTime = Timestamp.valueOf(LocalDate.now().plusDays(1) + " 09:00:00");
        trip.startPlaceDetail = "市民中心";
        trip.endPlaceDetail = "深圳北站";
        // Invoice is an inner class, so it is created through the trip instance.
        trip.invoice = trip.new Invoice();
        // isPreview makes the detail screen act as the preview, so its confirm button submits the
        // trip.
        Intent toPreview = new Intent(RuntimeEnvironment.getApplication(), CarRentalDetailActivity.class).putExtra("isPreview", true).putExtra("info", trip);
        CarRentalDetailActivity preview = Robolectric.buildActivity(CarRentalDetailActivity.class, toPreview).setup().get();
        preview.findViewById(R.id.btConfirm).performClick();
        TestServer.waitFor(() -> shadowOf(preview).getNextStartedActivity() != null);
        JsonArray orders = TestServer.state().getAsJsonArray("car_orders");
        // The last stored car order is the one just submitted; its id and creation time are
        // checked on the detail screen.
        JsonObject stored = orders.get(orders.size() - 1).getAsJsonObject();
        String id = stored.get("order_id").getAsString();

        CarRentalOrderDetailActivity detail = linked(preview, id);
        // The detail loads the order from the server; the checks wait until its progress indicator
        // is gone.
        TestServer.waitFor(() -> !detail.isProgressShowing());
        View shown = detail.findViewById(android.R.id.content);
        assertEquals("订单编号:" + id, text(shown, R.id.tvOrderNumber));
        // The detail drops the seconds, so 09:00:00 shows as 09:00.
        assertEquals(LocalDate.now().plusDays(1) + " 09:00", text(shown, R.id.tvTime));
        assertEquals("市民中心", text(shown, R.id.tvOnSite));
        assertEquals("深圳北站", text(shown, R.id.tvOffSite));
        assertEquals("下单时间:" + stored.get("create_time").getAsString(), text(shown, R.id.tvOrderTime));
        detail.findViewById(R.id.tvCancel).performClick();
        // The cancel tap asks for confirmation first; the dialog's positive button sends the
        // cancel.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        TestServer.waitFor(detail::isFinishing);
        // The status name is read from the object taken before the cancel, and it must show the
        // cancelled state.
        assertEquals("已取消", stored.get("status_name").getAsString());

        // An id the server does not hold still opens the screen, but it shows the server's
        // not-found message as a toast.
        CarRentalOrderDetailActivity unknown = linked(preview, "C0");
        TestServer.waitFor(() -> !unknown.isProgressShowing());
        assertEquals("order not found", BuySteps.toast());
    }

    /** Follows the app's link to a car rental order, as SchemeUtil opens it. */
    private static CarRentalOrderDetailActivity linked(Activity from, String orderId) {
        // The order id goes in as the link's order_id query parameter.
        SchemeUtil.toActivity(from, Uri.parse("galnero://app/car_rental_order_detail?order_id=" + orderId));
        return Ui.next(from, CarRentalOrderDetailActivity.class);
    }

    /** Types the place into the search screen the caller opened and picks the first result. */
    private static void pickAddress(Activity caller, String place) {
        // Pops the pending for-result start, which supplies both the search screen's intent and
        // the request code to answer.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        SearchAddressActivity search = Robolectric.buildActivity(SearchAddressActivity.class, request.intent).setup().get();
        ((EditText) search.findViewById(R.id.etAddress)).setText(place);
        // Runs the next 600 ms of main-looper time so a search queued by the typed text gets sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ListView results = ((PullToRefreshListView) search.findViewById(R.id.addressContentFragment).findViewById(R.id.listView)).getRefreshableView();
        // Position 1 is clicked below, so at least two adapter entries must exist, the first being
        // the list header.
        TestServer.waitFor(() -> results.getAdapter().getCount() > 1);
        results.performItemClick(null, 1, 0);
        assertTrue(search.isFinishing());
        // Hands the search's result back to the form as the system would.
        shadowOf(caller).callOnActivityResult(request.requestCode, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // Leftover starts are cleared so that a later pickAddress or Ui.next does not pick up a
        // stale intent.
        shadowOf(caller).clearNextStartedActivities();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
