/*
 * Robolectric tests of choosing a city, run against TestServer: the first test declines the
 * located-city prompt on a freshly built MainActivity, picks a hot city in the CityActivity that
 * opens, and hands the result back to main. It then checks the code held by MyLocationManager and
 * the name shown on the My tab. The second test changes the Play tab's city through its own popup
 * list. Both need the server started in setUp before any screen is built.
 */
package com.galnero.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.PopupWindow;

import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.methods.MyLocationManager;
import com.galnero.ui.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void aNewUserPicksAnotherCityThanTheLocatedOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Declining the prompt leads main to start CityActivity, which Ui.next then builds from
        // the started intent.
        Ui.cityPrompt().findViewById(R.id.tvDialogNegative).performClick();
        CityActivity city = Ui.next(main);
        GridView hot = (GridView) city.findViewById(R.id.gvHotCity);
        // The hot-city grid fills from the server after the screen is up. Waiting for its two
        // entries keeps the click from landing on an empty grid.
        TestServer.waitFor(() -> hot.getAdapter().getCount() == 2);
        Ui.click(city, "Guangzhou");
        // The chosen city reaches main only through this hand-back of city's result. Without it,
        // the location manager would keep its earlier code.
        Ui.returnResult(main, city);
        assertEquals("020", MyLocationManager.getInstance().getCurrentCityCode());
        // The city name is read from the My tab, so that tab is shown first.
        Ui.tap(main, R.id.flUser);
        assertEquals("广州", Ui.text(main, R.id.tvMyCityName));
    }

    @Test
    public void thePlayTabSwitchesItsCityInItsOwnPopup() {
        MainActivity main = Ui.main();
        Ui.tap(main, R.id.flPlay);
        Ui.tap(main, R.id.tvPlayCity);
        // The test holds no reference to the popup, so it takes the latest one the application
        // shadow recorded.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        // Index 1 is the list's second entry. Choosing it must both close the popup and relabel
        // tvPlayCity.
        Ui.clickItem(pop.getContentView(), 1);
        assertFalse(pop.isShowing());
        assertEquals("Guangzhou", Ui.text(main, R.id.tvPlayCity));
    }
}
