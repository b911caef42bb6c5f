/*
 * Checks the address search: typing a keyword, choosing the map picker from the suggestions,
 * picking a place there, and finding it offered again on a fresh search screen. open() builds
 * QueryAddressActivity with a hint and the flag for usual addresses. rows() reaches the ListView
 * inside the content area's pull-to-refresh view. The map screen is built from the intent query
 * started for a result, and receiveResult feeds its result back so query can pass the chosen
 * AddressInfo on in its own result.
 */
package com.galnero.ui.activity;

import static com.galnero.Rows.rowWith;
import static com.galnero.Rows.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.entity.AddressInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QueryAddressActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void aPlaceChosenOnTheMapFromTheSuggestionsIsReturnedAndKeptInHistory() {
        QueryAddressActivity query = open();
        ((EditText) query.findViewById(R.id.etAddress)).setText("会展");
        // Advancing the looper a second lets any delayed search on the typed text run before the
        // rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the suggestions end with the map picker, which opens on the first of them
        tapRow(rows(query), "地图选址");
        ShadowActivity.IntentForResult asked = shadowOf(query).getNextStartedActivityForResult();
        SelectAddressActivity map = Robolectric.buildActivity(SelectAddressActivity.class, asked.intent).setup().get();
        ListView nearby = ((PullToRefreshListView) map.findViewById(R.id.listView)).getRefreshableView();
        // Both places must be listed before tapping, so the row index found next comes from a
        // filled list.
        TestServer.waitFor(() -> rowWith(nearby, "深圳会展中心") >= 0 && rowWith(nearby, "平安金融中心") >= 0);
        // The row's tvOk confirms that place, which must finish the map screen.
        nearby.getChildAt(rowWith(nearby, "深圳会展中心")).findViewById(R.id.tvOk).performClick();
        assertTrue(map.isFinishing());

        shadowOf(query).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        AddressInfo picked = (AddressInfo) shadowOf(query).getResultIntent().getSerializableExtra("address");
        assertEquals("深圳会展中心", picked.mainAddress);
        // The latitude is a double, so it is compared within a tolerance of 1e-6.
        assertEquals(22.5365, picked.latitude, 1e-6);

        // the next search screen lists it before anything is typed
        assertTrue(rowWith(rows(open()), "深圳会展中心") >= 0);
    }

    private static QueryAddressActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QueryAddressActivity.class)
                .putExtra("hint", "您的出发地").putExtra("isShowUsuallyAddress", true);
        return Robolectric.buildActivity(QueryAddressActivity.class, intent).setup().get();
    }

    private static ListView rows(QueryAddressActivity query) {
        // The lookup starts from flAddressContent, so only a listView inside that container is
        // returned.
        return ((PullToRefreshListView) query.findViewById(R.id.flAddressContent).findViewById(R.id.listView)).getRefreshableView();
    }
}
