/*
 * Follows the map on S001's line detail from the boarding stop's info window to navigation and
 * then street view. setUp sets the rider's location through system properties, and the test opens
 * the detail through LineDetailActivityTest.open. It waits until a marker carrying an
 * OnAndOffSiteInfo shows its window, then asks the screen's OnAndOffSiteFragment for that window's
 * contents. From that view it checks the navigation intent's geo URI and the street-view button.
 * It then builds PanoramaActivity from the started intent and reads its labels through text().
 */
package com.galnero.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.entity.OnAndOffSiteInfo;
import com.galnero.ui.fragment.OnAndOffSiteFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PanoramaActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
        // the rider stands a few hundred metres from the first stop of S001
        System.setProperty("amap.location.lat", "22.5465");
        System.setProperty("amap.location.lng", "113.9440");
    }

    @Test
    public void theBoardingStopsWindowOffersNavigationAndItsStreetView() {
        LineDetailActivity detail = LineDetailActivityTest.open("S001");
        AMap map = ((MapView) detail.findViewById(R.id.map)).getMap();
        // once the route is drawn the boarding stop opens its window
        Marker[] stop = new Marker[1];
        TestServer.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (Marker m : map.getMapScreenMarkers()) {
                if (m.isInfoWindowShown() && m.getObject() instanceof OnAndOffSiteInfo) stop[0] = m;
            }
            return stop[0] != null;
        });
        // what the map shows in that window
        OnAndOffSiteFragment fragment = (OnAndOffSiteFragment) detail.getSupportFragmentManager().findFragmentById(R.id.onAndOffSiteFragment);
        View window = fragment.getInfoContents(stop[0]);
        assertEquals("Science Park North", ((TextView) window.findViewById(R.id.titleTextView)).getText().toString());

        window.findViewById(R.id.tvNavi).performClick();
        Intent navigation = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        // Only the prefix is checked, so any further digits or query after 22.548,113.946 still
        // pass.
        assertTrue(navigation.getData().toString().startsWith("geo:22.548,113.946"));

        assertEquals(View.VISIBLE, window.findViewById(R.id.tvPanoramic).getVisibility());
        window.findViewById(R.id.tvPanoramic).performClick();
        Intent street = shadowOf(detail).getNextStartedActivity();
        assertEquals(PanoramaActivity.class.getName(), street.getComponent().getClassName());
        PanoramaActivity panorama = Robolectric.buildActivity(PanoramaActivity.class, street).setup().get();
        assertTrue(text(panorama, R.id.tvTimeAndSiteName).endsWith("Science Park North"));
        assertEquals("Bus bay at exit B", text(panorama, R.id.tvSiteDetail));
        // The address arrives later than the other labels, so the test waits for its text instead
        // of reading it right after setup.
        TestServer.waitFor(() -> text(panorama, R.id.tvAddress).startsWith("南山区"));
        assertEquals(View.VISIBLE, panorama.findViewById(R.id.tvHint).getVisibility());
    }

    private static String text(PanoramaActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
