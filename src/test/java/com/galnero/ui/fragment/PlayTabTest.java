/*
 * Opens the play tab and reads its two RecyclerViews through text, which advances the main looper
 * 20 ms on each call, so every waitFor poll also moves layout and posted work along. After the
 * first category's products are checked, a tap on the second category tab swaps the product list
 * to that category's single item. A tap on that item starts a page for product id 2.
 */
package com.galnero.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.ui.Screens;
import com.galnero.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** J41: the play tab shows the server's categories and products; another category shows its own, and a product opens its page. */
@RunWith(RobolectricTestRunner.class)
public class PlayTabTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void theCategoriesAndProductsOfTheCityComeFromTheServer() {
        MainActivity main = Screens.main();
        main.findViewById(R.id.flPlay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View play = main.getSupportFragmentManager().findFragmentByTag("tabPlay").getView();
        RecyclerView tabs = play.findViewById(R.id.rycTab), products = play.findViewById(R.id.rycPlay);
        TestServer.waitFor(() -> "Beach day".equals(text(products, 0, R.id.tvActivityTitle)));
        assertEquals("深圳", ((TextView) play.findViewById(R.id.tvPlayCity)).getText().toString());
        // Position 1 is the second category, the same tab that is tapped below.
        assertEquals("Parks", text(tabs, 1, R.id.tvPlayTabName));

        // The holder exists because the tab list has been laid out, which the text call above
        // already required.
        tabs.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestServer.waitFor(() -> "Lychee park walk".equals(text(products, 0, R.id.tvActivityTitle)));
        // Exactly one product, so position 0 below is that category's product.
        assertEquals(1, products.getAdapter().getItemCount());

        products.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").contains("webapp=travel_details&id=2"));
    }

    /** The text of a view in the laid-out row at position, or null before the row is there. */
    private static String text(RecyclerView list, int position, int id) {
        // Advancing the looper lets the RecyclerView lay out and create holders between polls;
        // without it, findViewHolderForAdapterPosition could keep returning null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        // Returns null rather than failing, so a waitFor keeps polling until the row is laid out.
        return row == null ? null : ((TextView) row.itemView.findViewById(id)).getText().toString();
    }
}
