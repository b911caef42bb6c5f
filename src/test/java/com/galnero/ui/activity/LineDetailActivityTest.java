/*
 * Tests the line detail screen against the test server for several seeded lines and one unknown
 * code. It covers stops with expected times, a moving bus on the map, the share sheet and the
 * share event the server records, and ticket types with the month saving. It also covers the
 * group-buy tip and dialog, a first-visit guide, and the screen closing for a missing line. Some
 * tests edit the server's state in place before opening the screen. Looper advances let the
 * screen's timed refreshes run inside the test.
 */
package com.galnero.ui.activity;

import static com.galnero.Rows.rowWith;
import static com.galnero.Rows.texts;
import static com.galnero.Rows.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.galnero.DemoUser;
import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.entity.CurrentGPSInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class LineDetailActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
        DemoUser.logIn();
    }

    @Test
    public void aLineShowsItsStationsAndItsBusMovingAndOpensTheShareSheet() throws Exception {
        // S001's bus left its first stop a minute ago: stops every two minutes from then (within the day)
        LocalTime start = LocalTime.now().minusMinutes(1);
        // Assume skips the test, rather than failing it, when the stops' times could cross
        // midnight. The six stops end ten minutes after start.
        Assume.assumeTrue(start.isAfter(LocalTime.of(0, 0, 30)) && start.isBefore(LocalTime.of(23, 45)));
        JsonArray stops = line("S001").getAsJsonArray("stops");
        for (int k = 0; k < stops.size(); k++) {
            // Index 1 of each stop array is its time. Stop k is set to start plus 2k minutes, so
            // with a start of 08:00:00 the third stop reads 08:04:00.
            stops.get(k).getAsJsonArray().set(1, new com.google.gson.JsonPrimitive(
                    start.plusMinutes(2 * k).format(DateTimeFormatter.ofPattern("HH:mm:ss"))));
        }
        LineDetailActivity detail = open("S001");

        // Waiting for the first station's name ensures the line has loaded before the rest is
        // read.
        TestServer.waitFor(() -> "Science Park North".equals(text(detail, R.id.tvOnSite)));
        assertEquals("Civic Center", text(detail, R.id.tvOffSite));
        ListView sites = (ListView) detail.findViewById(R.id.siteListView);
        TestServer.waitFor(() -> rowWith(sites, "Convention Center") >= 0);
        assertEquals(6, sites.getCount());
        // Houhai's row shows its expected time as HH:mm, cut from LocalTime.toString(); with a
        // start of 08:00 that is 08:04, the k = 2 time.
        assertTrue(texts(sites.getChildAt(rowWith(sites, "Houhai"))).contains("预计 " + start.plusMinutes(4).toString().substring(0, 5)));

        // the bus shows on the route between the first two stops, then moves on
        AMap map = ((MapView) detail.findViewById(R.id.map)).getMap();
        LatLng first = busPosition(map, null);
        // The first reading must fall in this latitude band. The second reading must be a smaller
        // latitude, that is, further south.
        assertTrue(first.latitude < 22.5480 && first.latitude > 22.5360);
        Thread.sleep(1100);
        assertTrue(busPosition(map, first).latitude < first.latitude);

        detail.findViewById(R.id.flShare).performClick();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnWxFriends) != null);
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.btnWxFriends).getVisibility());
        // Opening the share sheet has recorded a share event on the server for this line and this
        // user.
        JsonObject shared = TestServer.state().getAsJsonArray("share_events").get(0).getAsJsonObject();
        assertEquals("S001", shared.get("target").getAsString());
        assertEquals(DemoUser.ID, shared.get("user_id").getAsLong());
    }

    @Test
    public void aLineSoldByTheDayMonthAndSeasonOffersTheTypesWithTheMonthSavingOfItsSchedule() {
        // the seed sells S002 by the day, the month and the season
        LineDetailActivity detail = open("S002");
        TestServer.waitFor(() -> detail.findViewById(R.id.flBuyTicketLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.flDayTicketLayout).getVisibility());
        // the saving shows once the schedule has come
        TestServer.waitFor(() -> {
            detail.findViewById(R.id.flBuyTicketLayout).performClick();
            return ShadowDialog.getLatestDialog().findViewById(R.id.tvMonthTicketSaleTip).getVisibility() == View.VISIBLE;
        });
        // For example 立省12.5元: only digits and dots may sit between the fixed text.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMonthTicketSaleTip)).getText().toString()
                .matches("立省[0-9.]+元"));
    }

    @Test
    public void aGroupBuyLineShowsItsTipAndExplainsGroupBuying() {
        LineDetailActivity detail = open("P001");
        TestServer.waitFor(() -> detail.findViewById(R.id.llPreSell).getVisibility() == View.VISIBLE);
        assertEquals("Opens when 10 passengers have booked", text(detail, R.id.tvJoinCount));
        assertEquals("拼团详情", text(detail, R.id.titleTextView));
        detail.findViewById(R.id.ivKnow).performClick();
        Dialog explained = ShadowDialog.getLatestDialog();
        assertTrue(explained.isShowing());
        explained.findViewById(R.id.tvClose).performClick();
        assertTrue(!explained.isShowing());
    }

    @Test
    public void theGuideShowsOnTheFirstVisitOnly() {
        LineDetailActivity first = open("S002");
        View close = first.findViewById(R.id.ivDelete);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        // Closing hides the guide's container, two levels up from the close button.
        assertEquals(View.GONE, ((View) close.getParent().getParent()).getVisibility());
        // A second open of the same line has no guide view at all, so the first visit is
        // remembered across screen instances.
        assertEquals(null, open("S002").findViewById(R.id.ivDelete));
    }

    @Test
    public void anUnknownLineIsReportedAndTheScreenCloses() {
        LineDetailActivity detail = open("X999");
        TestServer.waitFor(detail::isFinishing);
        // An unknown code makes the screen finish and show the server's message as a toast.
        assertTrue(toast().startsWith("this line does not exist"));
    }

    /** Polls as the screen does, every five seconds, until the bus marker is shown somewhere else than before. */
    private static LatLng busPosition(AMap map, LatLng before) throws Exception {
        // Twenty seconds of wall time bound the search. Each round advances the main looper five
        // virtual seconds and then gives network replies 300 ms.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Thread.sleep(300);
            for (Marker m : map.getMapScreenMarkers()) {
                // The bus is the marker carrying a CurrentGPSInfo. When before is null any such
                // marker counts; otherwise it must be at a new position.
                if (m.getObject() instanceof CurrentGPSInfo && (before == null || !before.equals(m.getPosition()))) {
                    Thread.sleep(1100); // the marker glides to the new place
                    return m.getPosition();
                }
            }
        }
        // Thrown when no bus marker appeared, or none moved, within the time.
        throw new AssertionError("no bus shown");
    }

    /** As a commute search result opens it, with the station list drawn out. */
    static LineDetailActivity open(String lineCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineDetailActivity.class)
                .putExtra("line_code", lineCode).putExtra("is_open_menu", true);
        return Robolectric.buildActivity(LineDetailActivity.class, intent).setup().get();
    }

    /**
     * Finds the line in the server's live state, so edits to the returned object change what the
     * screen later reads. Throws with the code when the line is absent.
     */
    private static JsonObject line(String code) {
        for (JsonElement line : TestServer.state().getAsJsonArray("lines")) {
            if (code.equals(line.getAsJsonObject().get("line_code").getAsString())) return line.getAsJsonObject();
        }
        throw new AssertionError(code);
    }

    private static String text(LineDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
