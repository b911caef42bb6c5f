package com.galnero.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.ui.activity.MainActivity;
import com.galnero.ui.fragment.BuyDirectBusFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the screen tests: the main screen after the server's menu, a stored login, the last toast. */
public final class Screens {

    private Screens() {
    }

    /**
     * The main screen of a new user who confirms the located city, once the server's home menu is
     * shown. The main screen keeps its tab in a static, so a test class starts it once.
     */
    public static MainActivity main() {
        return mainController().get();
    }

    public static ActivityController<MainActivity> mainController() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Ui.cityPrompt().findViewById(R.id.tvDialogPositive).performClick();
        TestServer.waitFor(() -> "城际直通".equals(((TextView) main.findViewById(R.id.tvTab2)).getText().toString()));
        return controller;
    }

    /** The seed user 1001, stored the way LoginMobileActivity stores a login. */

    /** A child page of the home tab, found by its type in the main screen's fragments. */
    public static <T extends Fragment> T homePage(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A child tab of the intercity page, picked by its header. */
    public static View intercityTab(MainActivity main, int header, String tag) {
        main.findViewById(R.id.flTab2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BuyDirectBusFragment intercity = homePage(main, BuyDirectBusFragment.class);
        intercity.getView().findViewById(header).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return intercity.getChildFragmentManager().findFragmentByTag(tag).getView();
    }

    public static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }
}
