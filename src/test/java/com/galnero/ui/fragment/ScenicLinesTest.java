/*
 * Opens the intercity page's scenic tab through Screens and waits for the list adapter to fill
 * from the server. It then inflates the first row straight from the adapter and clicks that row's
 * buy-ticket view. The click is expected to start the web page activity, read from the
 * application's queue of started activities, with a scenery url.
 */
package com.galnero.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.ui.Screens;
import com.galnero.ui.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J9: the scenic tab of the intercity page lists the server's scenic lines, and one opens its page. */
@RunWith(RobolectricTestRunner.class)
public class ScenicLinesTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void theScenicTabListsTheServersScenicLinesWhichOpenTheirPages() {
        View scenic = Screens.intercityTab(Screens.main(), R.id.tvScenicBus, "tabScenicBus");
        ListView list = scenic.findViewById(R.id.lvScenicBus);
        TestServer.waitFor(() -> list.getAdapter().getCount() > 0);
        // getView inflates a fresh row from the adapter, so the button's listener can be clicked
        // without the list itself being laid out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Beach bus", ((TextView) row.findViewById(R.id.tvBusLineName)).getText().toString());

        row.findViewById(R.id.tvMoreBusBuyTicket).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").contains("webapp=scenery"));
    }
}
