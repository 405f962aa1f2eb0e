package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.meldevo.standin.engine.Network;
import com.meldevo.standin.location.ShadowPlaceGeocoder;
import com.meldevo.utils.NetworkMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * An enriched call is composed: its subject, priority, location and photo reach the callee before
 * the call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlaceGeocoder.class)
public class EnrichedCallTest {

    private CallRig rig;
    private Network.Party frank;

    @Before
    public void setUp() throws Exception {
        rig = new CallRig();
        frank = rig.party("+33688888888", "Frank");
    }

    @After
    public void tearDown() {
        rig.destroy();
    }

    @Test
    public void composedCallCarriesSubjectAndPriority() throws Exception {
        Intent compose = new Intent(rig.app, EnrichedCallEditProfileActivity.class)
                .putExtra("com.meldevo.beam.EXTRA_MODE", NetworkMode.MODE_PS)
                .putExtra("EXTRA_PHONE", "+33688888888");
        EnrichedCallEditProfileActivity composer = rig.open(EnrichedCallEditProfileActivity.class, compose);
        ((EditText) composer.findViewById(R.id.subject)).setText("Train is late, call me");
        composer.findViewById(R.id.importance_raise_btn).performClick();
        // The device knows where it is: the composer adds that place.
        LocationManager locations = (LocationManager) rig.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        Address place = new Address(Locale.FRANCE);
        place.setAddressLine(0, "Paris");
        place.setLatitude(48.8566);
        place.setLongitude(2.3522);
        ShadowPlaceGeocoder.addPlace(place);
        composer.findViewById(R.id.location_btn).performClick();
        assertTrue(rig.waitFor(() -> composer.extras.containsKey("location")));
        // A photo picked from the media chooser.
        composer.findViewById(R.id.avatar_label).performClick();
        Intent pick = shadowOf(composer).getNextStartedActivityForResult().intent;
        assertEquals(MediaChooserActivity.class.getName(), pick.getComponent().getClassName());
        File photo = new File(rig.app.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(composer).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("com.meldevo.client.EXTRA_PATH", photo.getAbsolutePath()));
        composer.findViewById(R.id.done_btn).performClick();

        assertTrue(rig.waitFor(() -> frank.messages.size() >= 2));
        String sent = frank.messages.get(0);
        assertTrue(sent, sent.contains("subject=Train is late, call me") && sent.contains("priority=1")
                && sent.contains("location=48.8566,2.3522"));
        assertTrue(frank.messages.get(1), frank.messages.get(1).startsWith("media: "));
        // Then the call itself goes out.
        Intent call = rig.awaitScreen();
        assertEquals(DialerInCallActivity.class.getName(), call.getComponent().getClassName());
        assertTrue(call.getStringExtra("EXTRA_REMOTE_URI").contains("33688888888"));
    }
}
