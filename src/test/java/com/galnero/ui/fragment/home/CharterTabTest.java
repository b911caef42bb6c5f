/*
 * Selects the home page's charter tab and finds its CharteredBusFragment page through
 * Screens.homePage, then clicks the charter button. The next activity started by the main screen
 * must carry a chartered-bus url.
 */
package com.galnero.ui.fragment.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.ui.Screens;
import com.galnero.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J30: the charter tab of the home page opens the charter order page. */
@RunWith(RobolectricTestRunner.class)
public class CharterTabTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void theCharterTabOpensTheCharterPage() {
        MainActivity main = Screens.main();
        main.findViewById(R.id.flTab4).performClick();
        Screens.homePage(main, CharteredBusFragment.class).getView().findViewById(R.id.tvWantCharteredBus).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").contains("webapp=chartered_bus"));
    }
}
