/*
 * Opens the school tab, checks the first line from the server and clicks it, which starts the day
 * picker; the picker is then built from that intent. DirectBusSearchTest.enabledDays finds the
 * picker's enabled calendar cells. Tapping the second cell starts a page whose url carries line
 * C002 and a start date.
 */
package com.galnero.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.ui.Screens;
import com.galnero.ui.activity.DaySelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J10: the school tab lists the server's school lines; a line opens its days, and a day its schedule page. */
@RunWith(RobolectricTestRunner.class)
public class SchoolLinesTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void aSchoolLineFromTheServerOpensItsDaysAndADayOpensItsSchedulePage() {
        View school = Screens.intercityTab(Screens.main(), R.id.tvUniversityBus, "tabUniversityBus");
        ListView list = school.findViewById(R.id.lvSchoolRecommend);
        TestServer.waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals("Shenzhen University", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvOnSite)).getText().toString());

        // Position 0 with no header offset, unlike the direct-bus results list.
        list.performItemClick(null, 0, 0);
        DaySelectActivity days = Robolectric.buildActivity(DaySelectActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Needs more than one enabled cell because index 1 is tapped next.
        TestServer.waitFor(() -> DirectBusSearchTest.enabledDays(days).size() > 1);
        DirectBusSearchTest.enabledDays(days).get(1).performClick();
        String page = shadowOf(days).getNextStartedActivity().getStringExtra("url");
        // The url is passed as the assertion message, so a failure shows the whole address.
        assertTrue(page, page.contains("webapp=direct-bus&line_code=C002&start_date="));
    }
}
