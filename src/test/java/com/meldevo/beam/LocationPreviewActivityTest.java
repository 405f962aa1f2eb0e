package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.oblafen.ClientRig;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.standin.engine.ImsEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import oblafen.buddylist.Buddy;
import oblafen.config.AppSettings;
import oblafen.config.NetworkConfig;
import oblafen.config.NetworkConfigLoader;

/**
 * The preview of the own shared location centres the map on the published position.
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
        ((BeamApp) RuntimeEnvironment.getApplication()).init();
        UIController.setAppContext(RuntimeEnvironment.getApplication());
        ImsEngine.network();
        AppSettings settings = NetworkConfigLoader.loadConfig(OblafenClientImpl.CONFIG_FILE_PATH);
        NetworkConfig config = NetworkConfigLoader.getConfigAt(settings, 1);
        config.put("oblafen_domain", ClientRig.DOMAIN);
        ClientRig.StateRecorder states = new ClientRig.StateRecorder();
        OblafenController.getInstance().getListener().addRegistrationListener(states);
        OblafenController.getInstance().signIn(config, ClientRig.ALICE, "alice", "secret");
        assertTrue("not signed in", states.signedIn.await(10, TimeUnit.SECONDS));

        Buddy myself = OblafenController.getInstance().getMyself();
        myself.setGPSLocation(48.8566, 2.3522);
        myself.placeType = null;
        myself.geoValid = true;

        LocationPreviewActivity screen = Robolectric.buildActivity(LocationPreviewActivity.class).setup().get();
        GeoPoint center = ((MapView) screen.findViewById(R.id.location_map)).getMapCenter();
        assertEquals(48856600, center.getLatitudeE6(), 1);
        assertEquals(2352200, center.getLongitudeE6(), 1);
    }
}
