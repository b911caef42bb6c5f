/*
 * Drives the intercity direct-bus search through Robolectric. Each next screen is built by hand
 * from the intent the previous screen recorded as started. The first test goes from the query
 * prompt through two city-and-area picks and a day pick to the results list and a departure's web
 * page. The second test opens the results list directly with its three extras and checks the time
 * filter's empty state. The helpers pass the picker results back innermost first, and find
 * calendar day cells by walking the view tree; SchoolLinesTest reuses that walk.
 */
package com.galnero.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.entity.CityAreaInfo;
import com.galnero.ui.Screens;
import com.galnero.ui.activity.AreaLineListActivity;
import com.galnero.ui.activity.ChooseCityAreaActivity;
import com.galnero.ui.activity.DaySelectActivity;
import com.galnero.ui.activity.MainActivity;
import com.galnero.ui.activity.WebViewActivity;
import com.galnero.ui.view.CalendarItemView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** J8: intercity search by city area and day, from the home tab to a departure's page. */
@RunWith(RobolectricTestRunner.class)
public class DirectBusSearchTest {

    /**
     * Runs before each test, so both tests meet a started server that answers the app's requests.
     */
    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void twoCityAreasAndADayListTheServersDeparturesAndOneOpensItsPage() {
        MainActivity main = Screens.main();
        View direct = Screens.intercityTab(main, R.id.tvDirectBus, "tabDirectBus");

        // no places yet: the app's own prompt
        direct.findViewById(R.id.ivQuery).performClick();
        assertEquals("请输入出发地，目的地", Screens.toast());

        TextView on = direct.findViewById(R.id.tvQueryOnSite), off = direct.findViewById(R.id.tvQueryOffSite);
        // Each click starts a picker for a result, and chooseCityArea reads the caller's latest
        // such request, so it has to follow its own click directly. The departure takes city row 0
        // and area row 1; the destination takes city row 1 and area row 0.
        on.performClick();
        chooseCityArea(main, 0, 1);
        off.performClick();
        chooseCityArea(main, 1, 0);
        assertEquals("Shenzhen Futian", on.getText().toString());
        assertEquals("Guangzhou Tianhe", off.getText().toString());

        // With both places set, the same click now starts the day picker for a result instead of
        // showing the toast.
        direct.findViewById(R.id.ivQuery).performClick();
        DaySelectActivity days = Robolectric.buildActivity(DaySelectActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // Day cells come from the server later, so this waits for at least two enabled cells,
        // because index 1 is tapped next; the date check below expects that cell to be tomorrow.
        TestServer.waitFor(() -> enabledDays(days).size() > 1);
        enabledDays(days).get(1).performClick();
        AreaLineListActivity list = Robolectric.buildActivity(AreaLineListActivity.class,
                shadowOf(days).getNextStartedActivity()).setup().get();
        PullToRefreshListView lines = list.findViewById(R.id.listView);
        TestServer.waitFor(() -> lines.getRefreshableView().getAdapter().getCount() > 0);
        assertEquals(LocalDate.now().plusDays(1).toString(),
                ((TextView) list.findViewById(R.id.tvSelectedDate)).getText().toString());
        ListView lv = lines.getRefreshableView();
        // The list's adapter counts header views too, so the first data row sits at the header
        // count rather than at 0.
        View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
        assertEquals("Civic Center", ((TextView) row.findViewById(R.id.tvOnSite)).getText().toString());

        // The row is clicked at the same position it was fetched from, so the list's item listener
        // gets the departure checked above.
        lv.performItemClick(row, lv.getHeaderViewsCount(), 0);
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").contains("webapp=direct-bus&line_code=C001"));
    }

    @Test
    public void aDepartureTimeFilterWithNoDeparturesShowsTheAppsEmptyPage() {
        // Builds the two areas by hand so the results list can be opened without going through the
        // pickers.
        CityAreaInfo futian = area("0755", "Shenzhen", 2, "Futian"), tianhe = area("020", "Guangzhou", 11, "Tianhe");
        // The date extra is LocalDate.toString's yyyy-MM-dd text for tomorrow.
        Intent search = new Intent(RuntimeEnvironment.getApplication(), AreaLineListActivity.class).putExtra("onSiteArea", futian)
                .putExtra("offSiteArea", tianhe).putExtra("date", LocalDate.now().plusDays(1).toString());
        AreaLineListActivity list = Robolectric.buildActivity(AreaLineListActivity.class, search).setup().get();
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.listView)).getRefreshableView();
        // Waits for at least one row beyond the header and footer views, so the filter is applied
        // to a loaded list; unlike the first test, footers are counted here.
        TestServer.waitFor(() -> lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());

        list.findViewById(R.id.tvFilterTime).performClick();
        // The time filter's list is nested inside the view with id timePW. Position 4 is checked
        // to read Evening and is then clicked, which picks that filter.
        ListView times = list.findViewById(R.id.timePW).findViewById(R.id.listView);
        assertEquals("Evening", ((TextView) times.getAdapter().getView(4, null, times).findViewById(R.id.tvStr)).getText().toString());
        times.performItemClick(null, 4, 0);
        // The filtered reply comes back later, so this waits until the no-content layout is
        // visible before reading its text.
        TestServer.waitFor(() -> list.findViewById(R.id.noContentDataLayout).getVisibility() == View.VISIBLE);
        assertEquals("当日没有车票，\n选择其他日期试一试", ((TextView) list.findViewById(R.id.noDataTextView)).getText().toString());
        // The indicator beside the time filter stays shown even though nothing matched the filter.
        assertEquals(View.VISIBLE, list.findViewById(R.id.ivTimeSelected).getVisibility());
    }

    /**
     * Only these four fields are filled; every other field keeps CityAreaInfo's default.
     */
    private static CityAreaInfo area(String cityCode, String cityName, long areaId, String areaName) {
        CityAreaInfo a = new CityAreaInfo();
        a.cityCode = cityCode;
        a.cityName = cityName;
        a.areaId = areaId;
        a.areaName = areaName;
        return a;
    }

    /** In the picker the caller started: the city at cityRow, then (a second picker) the area at areaRow. */
    private static void chooseCityArea(Activity caller, int cityRow, int areaRow) {
        // Takes the caller's most recent start-for-result request; its request code is kept so the
        // result can be handed back to the caller later.
        ShadowActivity.IntentForResult toCities = shadowOf(caller).getNextStartedActivityForResult();
        ChooseCityAreaActivity cities = Robolectric.buildActivity(ChooseCityAreaActivity.class, toCities.intent).setup().get();
        ListView cityList = cities.findViewById(R.id.cityListView);
        // Waits until the city row exists after the header offset. For example, with one header
        // and cityRow 1, the count must exceed 2.
        TestServer.waitFor(() -> cityList.getAdapter() != null && cityList.getAdapter().getCount() > cityList.getHeaderViewsCount() + cityRow);
        cityList.performItemClick(null, cityList.getHeaderViewsCount() + cityRow, 0);
        // Picking a city makes the city screen start a second ChooseCityAreaActivity for a result,
        // which is the area list.
        ShadowActivity.IntentForResult toAreas = shadowOf(cities).getNextStartedActivityForResult();
        ChooseCityAreaActivity areas = Robolectric.buildActivity(ChooseCityAreaActivity.class, toAreas.intent).setup().get();
        // Idling lets the area screen fill its list before the click. The area list is clicked at
        // areaRow with no header offset.
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) areas.findViewById(R.id.areaListView)).performItemClick(null, areaRow, 0);
        // Results go back innermost first: the area screen's result reaches the city screen, which
        // then finishes, and its own result reaches the caller.
        returnResult(areas, cities, toAreas);
        returnResult(cities, caller, toCities);
    }

    private static void returnResult(Activity finished, Activity caller, ShadowActivity.IntentForResult request) {
        // Fails unless the picker finished after the click, since only a finished screen's result
        // code and intent are handed on.
        assertTrue(finished.isFinishing());
        // Calls the caller's onActivityResult with the original request code and the finished
        // screen's result code and intent.
        shadowOf(caller).callOnActivityResult(request.requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Runs the work the caller posted while handling the result, such as updating the place
        // text checked by the test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Package-visible so SchoolLinesTest can reuse it. Collects enabled CalendarItemView cells in
     * depth-first view-tree order, starting from the window's decor view.
     */
    static List<View> enabledDays(Activity days) {
        List<View> r = new ArrayList<>();
        collect(days.getWindow().getDecorView(), r);
        return r;
    }

    private static void collect(View v, List<View> r) {
        // Both checks run on every view, so a matching view that is also a ViewGroup still has its
        // children walked. Disabled cells are skipped, so index 1 for the caller means the second
        // enabled cell, not the second day shown.
        if (v instanceof CalendarItemView && v.isEnabled()) r.add(v);
        if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) collect(((ViewGroup) v).getChildAt(k), r);
    }
}
