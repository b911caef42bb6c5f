/*
 * Taps the play tab and then the My tab through Ui.tap, and checks that the My tab's title
 * background has alpha 255. That is the fully opaque value, so the fade applied on the play tab
 * has not reached the My tab's title.
 */
package com.galnero.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.ui.Ui;
import com.galnero.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The play tab fades its title's background; the My tab's green title stays opaque after it. */
@RunWith(RobolectricTestRunner.class)
public class PlayTitleTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void thePlayTabFadesOnlyItsOwnTitle() {
        MainActivity main = Ui.main();
        Ui.tap(main, R.id.flPlay);
        Ui.tap(main, R.id.flUser);
        View my = main.getSupportFragmentManager().findFragmentByTag("tabMy").getView();
        assertEquals(255, my.findViewById(R.id.titleLayout).getBackground().getAlpha());
    }
}
