package com.meldevo.beam.sketch.provider;

import static org.junit.Assert.assertEquals;
import android.app.SearchManager;
import android.database.Cursor;
import android.location.Address;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.meldevo.standin.location.ShadowPlaceGeocoder;

import java.util.Locale;

/**
 * The place search asks the sketch map provider, which answers from the geocoder.
 */
@RunWith(RobolectricTestRunner.class)
public class SketchMapProviderTest {

    @Before
    public void knownPlaces() {
        ShadowPlaceGeocoder.reset();
        ShadowPlaceGeocoder.addPlace(place());
    }

    private static Address place() {
        Address address = new Address(Locale.UK);
        address.setAddressLine(0, "10 Downing Street");
        address.setAddressLine(1, "London");
        address.setLatitude(51.5034);
        address.setLongitude(-0.1276);
        return address;
    }

    @Test
    public void searchAnswersWithTheGeocodedPlace() {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                SketchMapProvider.SEARCH_URI, null, null, new String[] {"Downing Street"}, null);

        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("10 Downing Street" + System.getProperty("line.separator") + "London", cursor.getString(0));
        assertEquals(51.5034, Double.parseDouble(cursor.getString(1)), 1e-9);
        assertEquals(-0.1276, Double.parseDouble(cursor.getString(2)), 1e-9);
    }

    @Test
    public void suggestionsCarryAnIdAndTheAddressText() {
        Uri suggest = Uri.parse("content://com.meldevo.beam.SketchSuggestionsProvider/" + SearchManager.SUGGEST_URI_PATH_QUERY);

        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                suggest, null, null, new String[] {"Downing"}, null);

        cursor.moveToFirst();
        assertEquals("0", cursor.getString(cursor.getColumnIndexOrThrow("_id")));
        assertEquals(cursor.getString(1), cursor.getString(2));
    }
}
