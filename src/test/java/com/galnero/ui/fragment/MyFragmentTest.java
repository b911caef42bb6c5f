/*
 * Opens the My tab and checks two things: items sent by the server appear in the llCustomAdd
 * container with a loaded icon, and a touch on an item's title opens the wallet web page. The item
 * view is measured and laid out by hand at 1080 px wide so its children get sizes and positions.
 * Both the icon height check and the touch coordinates need those sizes and positions.
 */
package com.galnero.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.Views;
import com.galnero.ui.Screens;
import com.galnero.ui.activity.MainActivity;
import com.galnero.ui.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void theServersItemsShowTheirTitleAndIconAndATapOpensTheirPage() {
        MainActivity main = Screens.main();
        main.findViewById(R.id.flUser).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup items = (ViewGroup) main.findViewById(R.id.llCustomAdd);
        // The items arrive from the server, so this waits until rows holding both titles exist.
        TestServer.waitFor(() -> Views.row(items, "My orders") != null && Views.row(items, "Wallet") != null);
        View wallet = Views.row(items, "Wallet");
        // An exact width with an unspecified height lets the row take the height of its content.
        wallet.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        wallet.layout(0, 0, wallet.getMeasuredWidth(), wallet.getMeasuredHeight());
        ImageView icon = (ImageView) wallet.findViewById(R.id.ivAdd);
        // The icon loads later, so its drawable is awaited before the size check.
        TestServer.waitFor(() -> icon.getDrawable() != null);
        assertTrue(icon.isShown() && icon.getHeight() > 0);

        // a finger on the title
        View title = Views.text(wallet, "Wallet");
        // Starts at the title's centre in its own coordinates and adds each ancestor's left and
        // top, stopping at wallet. For example, a 200x40 title at (90,10) inside a child at
        // (30,20) gives the point (220,50) in wallet's coordinates.
        float x = title.getWidth() / 2f, y = title.getHeight() / 2f;
        for (View v = title; v != wallet; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        // A down then an up at the same point forms a tap, routed through dispatchTouchEvent to
        // whichever view handles touches there, rather than calling performClick.
        wallet.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        wallet.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click handling posted by the tap before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").contains("webapp=wallet"));
    }
}
