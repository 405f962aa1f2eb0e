package com.meldevo.portal.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meldevo.oblafen.ClientRig;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.standin.engine.ImsEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import oblafen.config.AppSettings;
import oblafen.config.NetworkConfig;
import oblafen.config.NetworkConfigLoader;

/**
 * The UI side's controller builds its client from a network config of the app's config file,
 * signs in on the engine stand-in and reports the state to its listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class OblafenControllerTest {

    private NetworkConfig config;

    @Before
    public void setUp() throws Exception {
        UIController.setAppContext(RuntimeEnvironment.getApplication());
        // the app's start sets up the handlers the controller hands its sessions to
        ((com.meldevo.beam.app.BeamApp) RuntimeEnvironment.getApplication()).init();
        ImsEngine.network();
        AppSettings settings = NetworkConfigLoader.loadConfig(OblafenClientImpl.CONFIG_FILE_PATH);
        config = NetworkConfigLoader.getConfigAt(settings, 1);
        config.put("oblafen_domain", ClientRig.DOMAIN);
    }

    @After
    public void tearDown() {
        OblafenController.shutdown();
        ImsEngine.reset();
    }

    @Test
    public void signsInWithAConfigAndReportsTheState() throws Exception {
        OblafenController controller = OblafenController.getInstance();
        assertEquals(5, controller.getConnectionState());
        assertFalse(OblafenController.isOnline());

        ClientRig.StateRecorder states = new ClientRig.StateRecorder();
        controller.getListener().addRegistrationListener(states);
        controller.signIn(config, ClientRig.ALICE, "alice", "secret");

        assertTrue("not signed in", states.signedIn.await(10, TimeUnit.SECONDS));
        assertTrue(OblafenController.isOnline());
        assertEquals(2, controller.getConnectionState());
        assertTrue(controller.getBuddyListService() != null);
    }
}
