/*
 * Walks the intercity booking flow on the test server. It opens the travel form for line C001,
 * picks tomorrow in the date wheel and raises the traveller count to two. It then adds and chooses
 * passengers through two result-returning screens, and continues to the payment detail screen
 * until payment starts. Because results are not delivered between separately built activities,
 * returnResult passes each one back by hand, in the order the screens finish. A second test checks
 * that the form will not continue when travellers outnumber chosen passengers.
 */
package com.galnero.ui.activity;

import com.galnero.DemoUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.ui.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** J18: an intercity ticket for a day, two passengers (one added on the way) and insurance, submitted to the server. */
@RunWith(RobolectricTestRunner.class)
public class IntercityTicketTest {

    @Before
    public void setUp() {
        TestServer.start();
        DemoUser.logIn();
    }

    @Test
    public void anOrderForTwoInsuredPassengersReachesTheServerAndOpensItsPayment() {
        // the line as its detail page reads it from the server and hands it to the ticket form
        Intent toForm = new Intent(RuntimeEnvironment.getApplication(), TravelInformationActivity.class)
                .putExtra("lineInfo", BuySteps.line("C001")).putExtra("dateStr", "");
        TravelInformationActivity travel = Robolectric.buildActivity(TravelInformationActivity.class, toForm).setup().get();
        // Waiting for the insurance section to appear keeps the next clicks from running before
        // the server's reply has filled the form.
        TestServer.waitFor(() -> travel.findViewById(R.id.layoutInsurance).getVisibility() == View.VISIBLE);

        travel.findViewById(R.id.etTravelDate).performClick();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.mLoopView) != null);
        Dialog days = ShadowDialog.getLatestDialog();
        // Dragging the wheel one row moves to the next offered day. The form shows that day in the
        // yyyy-MM-dd form that LocalDate.toString() gives.
        Ui.dragOneRow(days.findViewById(R.id.mLoopView));
        days.findViewById(R.id.tvConfirm).performClick();
        String tomorrow = LocalDate.now().plusDays(1).toString();
        TestServer.waitFor(() -> tomorrow.equals(((TextView) travel.findViewById(R.id.etTravelDate)).getText().toString()));
        // One tap raises the traveller count to two, matching the two passengers chosen below.
        travel.findViewById(R.id.ivCountAdd).performClick();

        // the saved passenger and a new one, both insured
        travel.findViewById(R.id.layoutPassenger).performClick();
        // The passenger screen is started for a result, so its intent is taken from the form's own
        // shadow, not the application's.
        TestServer.waitFor(() -> shadowOf(travel).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toChoose = shadowOf(travel).getNextStartedActivityForResult();
        ChoosePassengerActivity choose = Robolectric.buildActivity(ChoosePassengerActivity.class, toChoose.intent).setup().get();
        choose.findViewById(R.id.tvAdd).performClick();
        ShadowActivity.IntentForResult toAdd = shadowOf(choose).getNextStartedActivityForResult();
        EditPassengerActivity add = Robolectric.buildActivity(EditPassengerActivity.class, toAdd.intent).setup().get();
        ((EditText) add.findViewById(R.id.etName)).setText("林小雨");
        ((EditText) add.findViewById(R.id.etIdCard)).setText("440301199505051234");
        ((EditText) add.findViewById(R.id.etPhone)).setText("13900001111");
        add.findViewById(R.id.tvSumbit).performClick();
        // Submitting finishes the screen asynchronously, so its result is read only once
        // isFinishing turns true.
        TestServer.waitFor(add::isFinishing);
        returnResult(add, choose, toAdd);
        ListView people = choose.findViewById(R.id.listView);
        // Footer views are excluded from the count, leaving the saved passenger and the new one.
        assertEquals(2, people.getAdapter().getCount() - people.getFooterViewsCount());
        // Clicks positions 0 and 1 to select both passengers.
        people.performItemClick(null, 0, 0);
        people.performItemClick(null, 1, 0);
        choose.findViewById(R.id.tvConfirm).performClick();
        returnResult(choose, travel, toChoose);
        assertEquals(2, ((ListView) travel.findViewById(R.id.passengerListView)).getAdapter().getCount());

        travel.findViewById(R.id.btNext).performClick();
        PaymentDetailActivity payment = Ui.next(travel, PaymentDetailActivity.class);
        // Waiting until btConfirm is enabled keeps the click from landing before the screen is
        // ready.
        TestServer.waitFor(() -> payment.findViewById(R.id.btConfirm).isEnabled());
        payment.findViewById(R.id.btConfirm).performClick();
        TestServer.waitFor(() -> shadowOf(payment).peekNextStartedActivity() != null);
        Intent pay = shadowOf(payment).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // two tickets at 55, less the 5 of the recommended coupon, and insurance at 3 for each
        // of the two passengers, as the server priced the order
        assertEquals("11100", pay.getStringExtra("real_price"));
        assertTrue(pay.getStringExtra("order_number").length() > 0);
    }

    @Test
    public void withInsuranceEveryTravellerNeedsAPassengerEntry() {
        Intent toForm = new Intent(RuntimeEnvironment.getApplication(), TravelInformationActivity.class)
                .putExtra("lineInfo", BuySteps.line("C001")).putExtra("dateStr", "");
        TravelInformationActivity travel = Robolectric.buildActivity(TravelInformationActivity.class, toForm).setup().get();
        TestServer.waitFor(() -> travel.findViewById(R.id.layoutInsurance).getVisibility() == View.VISIBLE);
        travel.findViewById(R.id.ivCountAdd).performClick();
        travel.findViewById(R.id.btNext).performClick();
        // Two travellers with no passenger entries: the form shows this toast and starts nothing.
        assertEquals("请选择2个旅客信息", BuySteps.toast());
        assertNull(shadowOf(travel).getNextStartedActivity());
    }

    /**
     * Forwards a finished screen's result code and intent to its caller, with the request code the
     * screen was started with. It then clears the caller's recorded starts, so a later peek or get
     * sees only new ones.
     */
    private static void returnResult(Activity finished, Activity caller, ShadowActivity.IntentForResult request) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).callOnActivityResult(request.requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(caller).clearNextStartedActivities();
    }
}
