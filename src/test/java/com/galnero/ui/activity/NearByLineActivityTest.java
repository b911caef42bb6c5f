/*
 * Checks that a station screen lists only the lines that board at the given site, and that it
 * routes taps to a line's detail or to proposing a new line. The intent carries the site id, a
 * site count and the boarding coordinates. Rows are read from the pull-to-refresh view's inner
 * ListView.
 */
package com.galnero.ui.activity;

import static com.galnero.Rows.rowWith;
import static com.galnero.Rows.tapRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.galnero.R;
import com.galnero.TestServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NearByLineActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void aStationListsTheLinesBoardingThereAndOpensOneOrAProposal() {
        // Houhai: S001 boards there; S002 and P001 only set down
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NearByLineActivity.class)
                .putExtra("site_id", 103L).putExtra("site_count", 1).putExtra("on_site_lat", 22.5230).putExtra("on_site_lng", 113.9380);
        NearByLineActivity station = Robolectric.buildActivity(NearByLineActivity.class, intent).setup().get();
        ListView lines = ((PullToRefreshListView) station.findViewById(R.id.listView)).getRefreshableView();
        TestServer.waitFor(() -> rowWith(lines, "Houhai") >= 0);
        // S002 and P001 only set down at Houhai, so exactly one data row must remain: the adapter
        // count minus header and footer views.
        assertEquals(1, lines.getAdapter().getCount() - lines.getHeaderViewsCount() - lines.getFooterViewsCount());

        tapRow(lines, "Houhai");
        Intent detail = shadowOf(station).getNextStartedActivity();
        assertEquals(LineDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The tapped row's line code reaches LineDetailActivity as the line_code extra.
        assertEquals("S001", detail.getStringExtra("line_code"));

        station.findViewById(R.id.tvStartLine).performClick();
        assertEquals(StartNewLineActivity.class.getName(), shadowOf(station).getNextStartedActivity().getComponent().getClassName());
    }
}
