/*
 * Checks the main screen's bus tab for a logged-in user whose tickets are bought through the app's
 * own HTTP manager against the test server. setUp shifts the JVM's default time zone so local time
 * is about midday, then starts the server and logs in. buyToday has the server schedule a
 * departure, submits an order and pays it; both replies go into one list, so buyToday works only
 * once per test. busTab then opens the tab and waits until its content shows.
 */
package com.galnero.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.galnero.DemoUser;
import com.galnero.R;
import com.galnero.Rows;
import com.galnero.ui.Ui;
import com.galnero.TestServer;
import com.galnero.entity.OnAndOffSiteInfo;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.PayLineParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MyBusLineFragmentTest {

    /**
     * Holds each successful reply in arrival order. JUnit makes a new instance for each test, so
     * the list starts empty each time, as buyToday's size checks need.
     */
    private final List<ResultData> replies = new ArrayList<>();
    /**
     * Failures are not recorded, so a failed request never reaches replies and buyToday's wait is
     * not met.
     */
    private final UrlHttpListener<String> listener = new UrlHttpListener<String>() {
        @Override
        public void onSuccess(ResultData resultData, int taskId, int token) {
            replies.add(resultData);
        }

        @Override
        public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
        }
    };

    @Before
    public void setUp() {
        // the bus leaves ten minutes from now and its trip must end before midnight: app and
        // server share this JVM's zone, which is set so that it is midday now
        int offset = 12 * 60 - LocalTime.now(ZoneOffset.UTC).toSecondOfDay() / 60;
        // Formats a custom zone id such as GMT+02:30 or GMT-06:00, and sets it as the default
        // before the server starts.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%c%02d:%02d",
                offset < 0 ? '-' : '+', Math.abs(offset) / 60, Math.abs(offset) % 60)));
        TestServer.start();
        DemoUser.logIn();
    }

    @Test
    public void todaysTicketShowsOnTheTabWithTheBusWaitingAtTheFirstStop() throws InterruptedException {
        // Ten minutes ahead keeps the departure inside the window that the bus-button check below
        // depends on.
        buyToday("S001", 10);
        MyBusLineFragment tab = busTab();
        View root = tab.getView();
        View line = root.findViewById(R.id.mbLineItemView);
        // The ticket was bought for LocalDate.now(), so the date text carries the app's "today"
        // suffix.
        assertTrue(((TextView) line.findViewById(R.id.tvDate)).getText().toString().endsWith("(今天)"));

        // the bus button lights up from 15 minutes before departure, and the socket puts the bus on the map
        OnAndOffSiteFragment map = (OnAndOffSiteFragment) tab.getChildFragmentManager().findFragmentById(R.id.mbMapFragment);
        // Each round advances the main looper by one simulated second and sleeps 50 ms of real
        // time, so socket messages can arrive. It stops after 15 rounds or as soon as the map
        // holds a bus marker.
        for (int s = 0; s < 15 && map.busMarkerMap.isEmpty(); s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        assertTrue(root.findViewById(R.id.ivMbBus).isShown() && root.findViewById(R.id.ivMbBus).isSelected());
        // Takes the first marker in the map's iteration order and compares it with the first stop
        // to within 1e-6 degrees.
        LatLng bus = map.busMarkerMap.values().iterator().next().getPosition();
        OnAndOffSiteInfo firstStop = map.getSiteList().get(0);
        assertEquals(firstStop.lat, bus.latitude, 1e-6);
        assertEquals(firstStop.lng, bus.longitude, 1e-6);
    }

    @Test
    public void switchTripListsBothLinesAndTheTabShowsTheOnePicked() {
        // besides the seed's tickets on S001 (car B-10001), one on S002 (car B-10002)
        buyToday("S002", 60);
        View root = busTab().getView();
        TextView card = (TextView) root.findViewById(R.id.mbLineItemView).findViewById(R.id.tvLineCard);
        // The test does not fix which ticket the tab shows first, so the other car number is
        // derived from whichever one is shown.
        String shown = card.getText().toString();
        String other = shown.equals("B-10001") ? "B-10002" : "B-10001";

        root.findViewById(R.id.tvMbSwitchLine).performClick();
        ListView lines = (ListView) root.findViewById(R.id.lvMbValidLine);
        // A non-negative index means the shown car's trip is also listed in the switch list.
        assertTrue(Rows.rowWith(lines, shown) >= 0);
        Rows.tapRow(lines, other);
        assertEquals(other, card.getText().toString());
    }

    /** A ticket bought for a bus of the line that leaves today in that many minutes. */
    private void buyToday(String lineCode, int minutes) {
        // departIn gives the line a bus leaving in that many minutes, so the order below has a
        // departure today to book.
        TestServer.server().departIn(lineCode, minutes);
        UrlHttpManager.getInstance().submitLineOrder(listener, lineCode, LocalDate.now().toString(), 0, 9.0, 9.0, "1", 1,
                DemoUser.MOBILE, 2, 0, "", "", 1);
        // Waits for the order reply; its parser is a PayLineParser whose order number is paid
        // next.
        TestServer.waitFor(() -> replies.size() == 1);
        UrlHttpManager.getInstance().payOrder(listener, ((PayLineParser) replies.get(0).mParser).orderInfo.orderNumber, 7, 2);
        // Success is checked only on the payment reply; an order reply that arrives as a failure
        // would never be counted in replies.
        TestServer.waitFor(() -> replies.size() == 2 && replies.get(1).isSuccess());
    }

    /** The bus tab of the main screen, once it shows a line. */
    private static MyBusLineFragment busTab() {
        MainActivity main = Ui.main();
        // Clicking flBus selects the bus tab, and idling runs the fragment transaction so that
        // findFragmentByTag can find the fragment.
        main.findViewById(R.id.flBus).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MyBusLineFragment tab = (MyBusLineFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_BUS_LINE);
        // The content layout becomes visible once the trips have loaded, so callers can read the
        // line item straight away.
        TestServer.waitFor(() -> tab.getView().findViewById(R.id.mbContentLayout).getVisibility() == View.VISIBLE);
        return tab;
    }
}
