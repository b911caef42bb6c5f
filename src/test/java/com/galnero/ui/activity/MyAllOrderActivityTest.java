/*
 * Buys one paid and one unpaid order and checks that the all-orders screen lists them, with the
 * seeded orders, newest first, and opens the right detail. It also checks that the rental and
 * play-around tabs show their empty messages, and that MyOrderActivity lists the same rows and
 * opens the unpaid order. Rows are read through the adapter, not from the laid-out children, so
 * rows that are off screen count too.
 */
package com.galnero.ui.activity;

import static com.galnero.ui.activity.OrderSteps.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.galnero.Global;
import com.galnero.DemoUser;
import com.galnero.R;
import com.galnero.common.data.PrefManager;
import com.galnero.TestServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyAllOrderActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
        DemoUser.logIn();
    }

    @Test
    public void boughtOrdersListWithTheirStatesAndOpenTheirDetail() {
        // Two sale days of S002, paid, with no coupon. The unpaid S003 order is bought after it,
        // so it is the newest.
        String paid = OrderSteps.buy("S002", OrderSteps.saleDays("S002", 2), 0, true);
        String unpaid = OrderSteps.buy("S003", OrderSteps.saleDays("S003", 1), 0, false);
        // as MainActivity stores the server's chartered_order_show
        PrefManager.setPrefBoolean(Global.PREF_KEY_CAR_RENTAL_ORDER_SHOW, true);

        MyAllOrderActivity orders = Robolectric.buildActivity(MyAllOrderActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) orders.findViewById(R.id.listView)).getRefreshableView();
        // Four rows: the two new orders and the two seeded ones.
        TestServer.waitFor(() -> rows(list).size() == 4);
        // newest first; the seeded orders of user 1001 are paid too
        assertEquals("[Xixiang 待支付, Civic Center 已支付, Xixiang 已支付, Science Park North 已支付]", rows(list).toString());
        // Positions include the header views, so 2 picks the second row, the paid S002 order.
        list.performItemClick(null, 2, 0);
        Intent detail = shadowOf(orders).getNextStartedActivity();
        assertEquals(MyOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(paid, detail.getStringExtra("order_number"));

        // the rental and play-around tabs ask their own lists; user 1001 has none there
        orders.findViewById(R.id.tvTab2).performClick();
        TestServer.waitFor(() -> shown(orders, "您暂无包车订单"));
        orders.findViewById(R.id.tvTab3).performClick();
        TestServer.waitFor(() -> shown(orders, "您暂无周边游订单"));

        // the legacy list shows the same orders
        MyOrderActivity legacy = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        ListView legacyList = ((PullToRefreshListView) legacy.findViewById(R.id.listView)).getRefreshableView();
        TestServer.waitFor(() -> rows(legacyList).size() == 4);
        assertEquals(rows(list), rows(legacyList));
        // Position 1 is the first row here, the unpaid order.
        legacyList.performItemClick(null, 1, 0);
        assertEquals(unpaid, shadowOf(legacy).getNextStartedActivity().getStringExtra("order_number"));
    }

    /** Each order row's boarding stop and state. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        if (list.getAdapter() == null) return rows;
        // Runs from the first position after the headers to the last before the footers: one
        // header, four orders and one footer give i from 1 to 4.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            // Asking the adapter for a fresh view reads each row, even one that is not laid out.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row.findViewById(R.id.tvOnSite)) + " " + text(row.findViewById(R.id.tvOrderStatus)));
        }
        return rows;
    }

    /** Whether a shown text view of the screen reads this. */
    private static boolean shown(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Views inside gone or hidden layouts are found too, so only views that are shown count
        // below.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (v.isShown()) return true;
        return false;
    }
}
