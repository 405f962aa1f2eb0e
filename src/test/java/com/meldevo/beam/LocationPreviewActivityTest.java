package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.os.Looper;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.standin.engine.ImsEngine;
import com.meldevo.standin.location.ShadowPlaceGeocoder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import oblafen.buddylist.Buddy;

/**
 * The preview of the own shared location centres the map on the published position, or on its
 * place name, looked up away from the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationPreviewActivityTest {

    @After
    public void tearDown() {
        OblafenController.shutdown();
        ImsEngine.reset();
    }

    @Test
    public void previewCentresOnTheSharedPosition() throws Exception {
        ChatTestSupport.signInThroughTheController();

        Buddy myself = OblafenController.getInstance().getMyself();
        myself.setGPSLocation(48.8566, 2.3522);
        myself.placeType = null;
        myself.geoValid = true;

        LocationPreviewActivity screen = Robolectric.buildActivity(LocationPreviewActivity.class).setup().get();
        GeoPoint center = ((MapView) screen.findViewById(R.id.location_map)).getMapCenter();
        assertEquals(48856600, center.getLatitudeE6(), 1);
        assertEquals(2352200, center.getLongitudeE6(), 1);
    }

    @Test
    public void placeNameIsLookedUpOffTheMainThread() throws Exception {
        ChatTestSupport.signInThroughTheController();
        final Thread[] lookedUpOn = new Thread[1];
        Address louvre = new Address(Locale.getDefault()) {
            @Override
            public String getFeatureName() {
                lookedUpOn[0] = Thread.currentThread();
                return "Louvre";
            }
        };
        louvre.setLatitude(48.8606);
        louvre.setLongitude(2.3376);
        ShadowPlaceGeocoder.addPlace(louvre);
        Buddy myself = OblafenController.getInstance().getMyself();
        myself.placeType = "Louvre";
        myself.geoValid = true;

        LocationPreviewV2Activity screen = Robolectric.buildActivity(LocationPreviewV2Activity.class).setup().get();
        for (int i = 0; i < 100 && screen.map.getMarkers().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotSame(Looper.getMainLooper().getThread(), lookedUpOn[0]);
        assertEquals(48.8606, screen.map.getMarkers().get(0).getPosition().latitude, 1e-9);
    }
}
