package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.meldevo.standin.location.ShadowPlaceGeocoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

/**
 * Searching a place on the map screen shows it and hands it back to the caller on save.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchMapActivityTest {

    @Before
    public void knownPlaces() {
        ShadowPlaceGeocoder.reset();
        Address address = new Address(Locale.FRANCE);
        address.setAddressLine(0, "Tour Eiffel");
        address.setAddressLine(1, "Paris");
        address.setLatitude(48.8584);
        address.setLongitude(2.2945);
        ShadowPlaceGeocoder.addPlace(address);
    }

    @Test
    public void searchedPlaceIsShownAndReturned() throws Exception {
        ActivityController<SearchMapActivity> controller = Robolectric.buildActivity(SearchMapActivity.class).setup();
        SearchMapActivity activity = controller.get();
        View save = activity.findViewById(R.id.save_btn);
        assertEquals(View.GONE, save.getVisibility());

        // The screen's search field starts the search on the screen itself: Android hands it to
        // the screen on top (onNewIntent) only as its manifest entry asks.
        android.content.pm.ActivityInfo entry = activity.getPackageManager().getActivityInfo(
                new android.content.ComponentName(activity, SearchMapActivity.class), 0);
        assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP, entry.launchMode);
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "eiffel"));
        for (int i = 0; i < 100 && save.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(View.VISIBLE, save.getVisibility());
        Marker marker = activity.map.getMarkers().get(0);
        assertEquals("Tour Eiffel\nParis".replace("\n", System.getProperty("line.separator")), marker.getTitle());
        assertEquals(48.8584, activity.map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(15f, activity.map.getCameraPosition().zoom, 0);

        save.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(48.8584, result.getDoubleExtra("LAT", 0), 1e-9);
        assertEquals(2.2945, result.getDoubleExtra("LON", 0), 1e-9);
    }
}
