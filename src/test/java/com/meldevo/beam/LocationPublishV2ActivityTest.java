package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.meldevo.portal.controllers.OblafenController;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import oblafen.buddylist.Buddy;

/**
 * The user publishes the own location, typed as an address or picked on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationPublishV2ActivityTest {

    private RunningService running;
    private Application app;

    @Before
    public void setUp() throws Exception {
        running = RunningService.signedIn();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (running != null) {
            running.destroy();
        }
    }

    /** From the profile page, a typed address is published and reaches who watches the user's presence. */
    @Test
    public void typedAddressIsPublished() throws Exception {
        // Bob watches the user's presence (the user shared it with him).
        com.meldevo.standin.engine.Network.Party bob = com.meldevo.standin.engine.ImsEngine.network().addParty("+33611111111", "Bob");
        OblafenController.getInstance().getContactService().sharePresence(1, "1", bob.uri, "Bob", 2);
        assertTrue(running.waitFor(() -> bob.watching));

        new HomeSupport(running).tab(R.id.tab_profile, ProfileSocialFragment.class).getView()
                .findViewById(R.id.profile_location_area).performClick();
        LocationPublishV2Activity screen = HomeSupport.next(running, LocationPublishV2Activity.class);
        screen.findViewById(R.id.location_publish_address_btn).performClick();
        ((EditText) screen.findViewById(R.id.location_publish_address_edit)).setText("At the office");
        screen.findViewById(R.id.location_publish_share_btn).performClick();

        assertTrue("not published", running.waitFor(() -> screen.isFinishing()));
        Buddy myself = OblafenController.getInstance().getMyself();
        assertEquals("At the office", myself.placeType);
        assertTrue(myself.geoValid);
        assertEquals("At the office", bob.seenLocation);
    }

    @Test
    public void pointPickedOnTheMapIsPublished() throws Exception {
        LocationPublishV2Activity screen = Robolectric.buildActivity(LocationPublishV2Activity.class).setup().get();
        screen.findViewById(R.id.location_publish_map_btn).performClick();
        View mapView = screen.findViewById(R.id.location_map);
        com.google.android.gms.maps.GoogleMap map = ((SupportMapFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.location_map)).getMap();
        LatLng picked = map.getProjection().fromScreenLocation(new android.graphics.Point(mapView.getWidth() / 3, mapView.getHeight() / 3));
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                mapView.getWidth() / 3, mapView.getHeight() / 3, 0));
        mapView.performLongClick();
        screen.findViewById(R.id.location_publish_share_btn).performClick();

        assertTrue("not published", running.waitFor(() -> screen.isFinishing()));
        Buddy myself = OblafenController.getInstance().getMyself();
        assertEquals(LocationPublishV2Activity.roundTo(picked.latitude, 5), myself.latitude, 1e-6);
        assertEquals(LocationPublishV2Activity.roundTo(picked.longitude, 5), myself.longitude, 1e-6);
        assertTrue(myself.geoValid);
    }
}
