package com.oblafen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.meldevo.standin.engine.ImsEngine;
import com.oblafen.service.controller.OblafenController;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import oblafen.telephony.TelephonyService;

/**
 * A circuit-switched call that rings during a voice call is announced and leaves the call as it is;
 * once the CS call goes off-hook the voice call is held.
 */
@RunWith(RobolectricTestRunner.class)
public class TelephonyStateListenerTest {

    private RunningService running;

    @After
    public void tearDown() {
        if (running != null) {
            running.destroy();
        }
    }

    @Test
    public void csCallIsAnnouncedAndHoldsVoiceCall() throws Exception {
        running = RunningService.signedIn();
        String caller = OblafenController.getClientImpl().formatUriFromPhoneNumber("+33600000003");
        ImsEngine.network().addParty(caller, "Dave");
        final String callId = ImsEngine.network().incomingCall(caller, false);
        final TelephonyService telephony = OblafenController.getInstance().getTelephonyService();
        assertTrue(running.waitFor(() -> telephony.getRingingCall() != null));
        telephony.answerCall(false, true);
        assertTrue(running.waitFor(() -> telephony.getForegroundCall() != null && !telephony.isCallOnHold(callId)));

        TelephonyManager manager = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(manager).setCallState(TelephonyManager.CALL_STATE_RINGING, "+33611111111");
        running.waitFor(() -> false, 500);
        assertTrue(!telephony.isCallOnHold(callId));
        Intent announced = null;
        for (Intent sent : new ArrayList<Intent>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
            if ("com.oblafen.service.INCOMING_CS_CALL".equals(sent.getAction())) {
                announced = sent;
            }
        }
        assertEquals("+33611111111", announced.getStringExtra("number"));

        shadowOf(manager).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        assertTrue(running.waitFor(() -> telephony.isCallOnHold(callId)));
    }

    @Test
    public void csCallIsAnnouncedAfterTheServiceSignsOutAndInAgain() throws Exception {
        running = RunningService.signedIn();
        // the service settings' restart: sign out, then a new session
        ((com.oblafen.service.settings.SettingsServiceBinder) running.service
                .onBind(new Intent("com.oblafen.service.settings"))).restartServices();
        assertEquals(4, running.waitForState(4));
        assertTrue(running.waitFor(() -> OblafenController.isConnected()));

        TelephonyManager manager = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(manager).setCallState(TelephonyManager.CALL_STATE_RINGING, "+33611111111");
        assertTrue(running.waitFor(() -> {
            for (Intent sent : new ArrayList<Intent>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
                if ("com.oblafen.service.INCOMING_CS_CALL".equals(sent.getAction())
                        && "+33611111111".equals(sent.getStringExtra("number"))) {
                    return true;
                }
            }
            return false;
        }, 3000));
    }
}
