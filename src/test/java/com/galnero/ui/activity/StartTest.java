/*
 * Checks app start-up against the local test server without a login. The splash screen hands over
 * to MainActivity after its delay, and the main screen's four bottom tabs each show their
 * fragment. Because the user is new, the located-city prompt must be confirmed before the tab
 * labels from the server's menu are awaited. visible idles the main looper before each look-up,
 * because fragment transactions run there, and then asserts that the tagged fragment exists and is
 * visible.
 */
package com.galnero.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.ui.Ui;
import com.galnero.TestServer;
import com.galnero.ui.fragment.HomeFragment;
import com.galnero.ui.fragment.MyBusLineFragment;
import com.galnero.ui.fragment.MyFragment;
import com.galnero.ui.fragment.PlayFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void launcherHandsOverToMainWhoseFourTabsShow() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Advances the clock three seconds so the splash's delayed hand-over runs; the started
        // intent is then read from the application.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // a new user is asked to confirm the located city first
        Ui.cityPrompt().findViewById(R.id.tvDialogPositive).performClick();
        // the server's menu puts the intercity tab second, where the built-in order has charter
        TestServer.waitFor(() -> main.findViewById(R.id.tvTab2) != null
                && "城际直通".equals(((TextView) main.findViewById(R.id.tvTab2)).getText().toString()));
        // The first tab is shown without any tap.
        assertTrue(visible(main, "tabBuyTicket") instanceof HomeFragment);

        main.findViewById(R.id.flBus).performClick();
        assertTrue(visible(main, "tabBusLine") instanceof MyBusLineFragment);
        main.findViewById(R.id.flPlay).performClick();
        assertTrue(visible(main, "tabPlay") instanceof PlayFragment);
        main.findViewById(R.id.flUser).performClick();
        assertTrue(visible(main, "tabMy") instanceof MyFragment);
        // Returning to the first tab checks that switching back shows the same tag's fragment
        // again.
        main.findViewById(R.id.flBuyTicket).performClick();
        assertTrue(visible(main, "tabBuyTicket") instanceof HomeFragment);
    }

    private static Fragment visible(MainActivity main, String tag) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        // The tag doubles as the assertion message, so a failure names the tab.
        assertTrue(tag, fragment != null && fragment.isVisible());
        return fragment;
    }
}
