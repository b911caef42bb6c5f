/*
 * Tests the late-compensation claim reached from a trip. A bare host activity shows the trip's
 * ExtraPage built from the line's page config, and the page's compensation row opens
 * CompensateResultActivity. For a past ride the user must give a reason before submitting, and
 * then sees the claim listed in progress. A ride not yet taken gets the screen without an apply
 * button. ride and compensationRow fetch from the server through OrderSteps.call: ride's result
 * feeds compensationRow, so they run in that order.
 */
package com.galnero.ui.activity;

import static com.galnero.ui.activity.OrderSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnero.DemoUser;
import com.galnero.R;
import com.galnero.Rows;
import com.galnero.TestServer;
import com.galnero.entity.ValidLineInfo;
import com.galnero.network.parser.DayTicketsParser;
import com.galnero.network.parser.PageDetailParser;
import com.galnero.ui.page.ExtraPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class CompensateResultActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
        DemoUser.logIn();
    }

    @Test
    public void aLateTripIsClaimedForAndItsClaimShowsInProgress() {
        // the seed gives user 1001 a ride two days ago
        Activity trip = Robolectric.buildActivity(Activity.class).setup().get();
        // Both ends of the range are two days ago, so only that day's rides come back.
        TextView row = compensationRow(trip, ride(LocalDate.now().minusDays(2), LocalDate.now().minusDays(2)));
        row.performClick();
        // The row starts its screen from trip, and that captured intent builds the result screen
        // as a real start would.
        CompensateResultActivity result = Robolectric.buildActivity(CompensateResultActivity.class,
                shadowOf(trip).getNextStartedActivity()).setup().get();
        // The apply button exists only once the claim state has loaded; until then findViewById
        // returns null.
        TestServer.waitFor(() -> result.findViewById(R.id.btApplyForComp) != null);
        // no reason given: the app asks for one
        result.findViewById(R.id.btApplyForComp).performClick();
        // An empty reason is refused with a toast before anything is sent.
        assertEquals("请输入原因", OrderSteps.toast());
        ((EditText) result.findViewById(R.id.etApplyForComp)).setText("Bus came 25 min late, 晚了");
        result.findViewById(R.id.btApplyForComp).performClick();

        // After a successful submit, the claim list takes the place of the form.
        TestServer.waitFor(() -> result.findViewById(R.id.lvCompensate) != null);
        assertEquals("您的迟到赔付申请正在处理中...", text(result.findViewById(R.id.tvTitle)));
        assertEquals(1, ((ListView) result.findViewById(R.id.lvCompensate)).getAdapter().getCount());
        // rowWith gives the matching row's index or -1, so any index at or above 0 means the
        // reason is listed.
        assertTrue(Rows.rowWith(result.findViewById(R.id.lvCompensate), "Bus came 25 min late, 晚了") >= 0);
        // back on the trip, the row asks again and shows the claim's state
        result.finish();
        TestServer.waitFor(() -> "Submitted, under review".equals(text(row)));
    }

    @Test
    public void aTripNotYetGoneCannotBeClaimedFor() {
        // user 1001's seeded rides to come
        Activity trip = Robolectric.buildActivity(Activity.class).setup().get();
        // The range from today to forty days ahead covers the rides still to come, and ride takes
        // the first of them.
        compensationRow(trip, ride(LocalDate.now(), LocalDate.now().plusDays(40))).performClick();
        CompensateResultActivity result = Robolectric.buildActivity(CompensateResultActivity.class,
                shadowOf(trip).getNextStartedActivity()).setup().get();
        TestServer.waitFor(() -> result.findViewById(R.id.tvTitle) != null && "Late compensation".equals(text(result.findViewById(R.id.tvTitle))));
        // A ride not yet gone shows the title but never the apply button.
        assertEquals(null, result.findViewById(R.id.btApplyForComp));
    }

    /** The user's first ride between the two days, as the trips calendar gets it. */
    private static ValidLineInfo ride(LocalDate from, LocalDate to) {
        // get(0) is the first listed ride; an empty list throws here, so the seed must hold a ride
        // in the range.
        DayTicketsParser p = (DayTicketsParser) OrderSteps.call((m, l) -> m.getDayTickets(l, from.toString(), to.toString(), 20, 1, 0)).mParser;
        return p.dayTicketsInfo.ticketList.get(0);
    }

    /** The trip's compensation entry, as MyTripDetailActivity builds its ExtraPage from the line config. */
    private static TextView compensationRow(Activity host, ValidLineInfo ride) {
        // The page config is fetched for the ride's lineCode, as the trip screen does.
        PageDetailParser config = (PageDetailParser) OrderSteps.call((m, l) -> m.getPageDetailItem(l, 4, ride.lineCode, null, 0)).mParser;
        ExtraPage page = new ExtraPage(host, config.pageDetailInfoList, ride);
        // Putting the page's views into host lets findViewById reach the row and lets the row
        // start activities from host.
        host.setContentView(page.initView());
        return host.findViewById(R.id.tv1);
    }
}
