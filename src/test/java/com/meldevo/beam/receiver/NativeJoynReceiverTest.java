package com.meldevo.beam.receiver;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.standin.engine.ImsEngine;
import com.meldevo.standin.engine.Network;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A capability discovery asked by broadcast for phone numbers reaches the network and is kept. */
@RunWith(RobolectricTestRunner.class)
public class NativeJoynReceiverTest {

    private RunningService running;

    @After
    public void tearDown() {
        if (running != null) {
            running.destroy();
        }
    }

    @Test
    public void discoverBroadcastLearnsCapabilitiesOfEachNumber() throws Exception {
        running = RunningService.signedIn();
        Network.Party bob = ImsEngine.network().addParty("+33622222222", "Bob");
        bob.caps = 0x5;
        Application app = RuntimeEnvironment.getApplication();

        app.sendBroadcast(new Intent("com.oblafen.service.DISCOVER_CAPABILITIES")
                .putExtra("phone_number", "+33622222222;+33633333333"));

        assertTrue(running.waitFor(() -> {
            oblafen.Uri cached = OblafenController.getInstance().getBuddyListService().getCachedUri(bob.uri);
            return cached != null && cached.serviceCaps == 0x5;
        }));
    }
}
