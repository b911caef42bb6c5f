/*
 * Exercises the app's ads against the test server: a splash ad that is downloaded on one start and
 * shown on the next, a welcome screen that is closed early, and a home pop-up that may show only
 * once a day. Each test starts the server and fixes the city code first. Screens are built with
 * Robolectric, and their delayed work runs by advancing the main looper. count reads the server's
 * "ads" state as JSON, so a test can wait until a show or a tap has been recorded.
 */
package com.galnero.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.common.data.PrefManager;
import com.galnero.methods.MyLocationManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdTest {

    /**
     * Records every activity started through the application; each getNextStartedActivity call
     * removes the oldest intent, so successive calls return starts in the order they happened.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        TestServer.start();
        // Set on the shared location manager before any screen is built, so every test starts with
        // the same city.
        MyLocationManager.getInstance().setCurrentCityCode("0755");
    }

    @Test
    public void theSplashAdShowsOnTheNextStartAndItsTapOpensItsPageAboveTheMainScreen() {
        // the first start fetches the ad and its picture
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Until this preference flag is true the picture is not on disk, and the next start would
        // have no ad to show.
        TestServer.waitFor(() -> PrefManager.getPrefBoolean("pref_key_splash_image_download_ok1", false));
        // Moves the main looper's clock three seconds so the splash's delayed hand-off runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());

        // A second start now finds the downloaded ad and must route through WelcomeActivity
        // instead of going straight to the main screen.
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent welcome = app.getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        WelcomeActivity ad = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        assertNotNull(((android.widget.ImageView) ad.findViewById(R.id.ivWelcome)).getDrawable());
        // Ad 1's show is reported asynchronously, so the test waits for the server's count instead
        // of reading it once.
        TestServer.waitFor(() -> count(1, "shows") == 1);

        ad.findViewById(R.id.ivWelcome).performClick();
        // The tap starts two activities, first the ad's web page and then the main screen; the
        // queue returns them in that order.
        Intent page = app.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://jump.transit.example/common/load?page=event_list", page.getStringExtra("url"));
        assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertTrue(ad.isFinishing());
    }

    @Test
    public void leavingTheSplashOpensNoMainScreenAfterIt() {
        // The screen is taken through its whole lifecycle at once, before any delay has passed.
        Robolectric.buildActivity(WelcomeActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five seconds of looper time have run, so no start at all shows that leaving the screen
        // drops any pending hand-off.
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void theHomePopUpShowsOnceADayAndReportsItsShowAndTap() {
        Robolectric.buildActivity(MainActivity.class).setup();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog popUp = ShadowDialog.getLatestDialog();
        // The pop-up is ad 2 on the server.
        TestServer.waitFor(() -> count(2, "shows") == 1);
        popUp.findViewById(R.id.ivAdImage).performClick();
        Intent page = app.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://jump.transit.example/common/load?page=invite_rule", page.getStringExtra("url"));
        TestServer.waitFor(() -> count(2, "clicks") == 1);
        assertFalse(popUp.isShowing());

        // a second start the same day does not show it again
        Robolectric.buildActivity(MainActivity.class).setup();
        // Uses wall-clock time, giving the second start two seconds to fetch and possibly show a
        // pop-up before the checks.
        long settled = System.currentTimeMillis() + 2000;
        TestServer.waitFor(() -> System.currentTimeMillis() > settled);
        // The latest dialog is still the first pop-up, and the server's show count stays at one.
        assertTrue(ShadowDialog.getLatestDialog() == popUp);
        assertEquals(1, count(2, "shows"));
    }

    /** How often the server counted the ad shown or tapped. */
    private static int count(int id, String what) {
        for (JsonElement e : JsonParser.parseString(TestServer.server.state("ads")).getAsJsonArray()) {
            JsonObject ad = e.getAsJsonObject();
            if (ad.get("id").getAsInt() == id) {
                // Returns 0 when the ad exists but the field has not been recorded yet.
                return ad.has(what) ? ad.get(what).getAsInt() : 0;
            }
        }
        // An unknown id yields -1, which matches no expected count, so a wait on it keeps waiting.
        return -1;
    }
}
