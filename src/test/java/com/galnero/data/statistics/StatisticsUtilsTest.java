package com.galnero.data.statistics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.ui.activity.LoginActivity;
import com.galnero.ui.activity.MainActivity;
import com.galnero.ui.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StatisticsUtilsTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void aTapOnAnEntryOfTheMyTabIsCountedByUmeng() {
        // the launcher starts Umeng with the manifest's app key
        Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // opening My counts "MINE", the tap on my orders counts "order"; Umeng keeps the count
        // of the session's events when the app goes to the background
        main.get().findViewById(R.id.flUser).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.get().findViewById(R.id.myOrderView).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        main.pause();
        TestServer.waitFor(() -> umengEvents() == 2);
    }

    /** The number of custom events Umeng has counted (kept in its preferences). */
    private static int umengEvents() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("umeng_general_config", Context.MODE_PRIVATE).getInt("ekvc", 0);
    }
}
