package com.oblafen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.aidl.nexos.session.ISessionService;
import android.aidl.nexos.session.ISessionService$Stub;
import android.aidl.nexos.session.ISessionServiceListener$Stub;
import android.content.Intent;

import com.meldevo.oblafen.session.SessionServiceImpl;
import com.meldevo.standin.engine.ImsEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import oblafen.session.SessionInfo;

/**
 * A game bound to the service with the gaming action sends an invitation (a session of its own
 * feature tag) and hears the invitation another player sends it, through the session binder.
 */
@RunWith(RobolectricTestRunner.class)
public class GamingSessionBinderTest {

    private static final String BOB = "sip:+15550002@ims.localhost";

    private RunningService running;

    @After
    public void tearDown() {
        if (running != null) {
            running.destroy();
        }
        ImsEngine.reset();
    }

    @Test
    public void gameInvitationIsSentAndReceivedThroughTheSessionBinder() throws Exception {
        ImsEngine.network().addParty(BOB, "Bob");
        running = new RunningService();
        assertEquals(4, running.signIn("33", "612345678"));

        final ISessionService game = ISessionService$Stub.asInterface(
                running.service.onBind(new Intent("com.oblafen.service.gaming")));
        final List<String> invitations = new CopyOnWriteArrayList<String>();
        final List<String> states = new CopyOnWriteArrayList<String>();
        game.addListener(new ISessionServiceListener$Stub() {
            public void onSessionReceived(String sessionId, String participant, String featureTag) {
                invitations.add(sessionId + " " + participant + " " + featureTag);
            }
            public void onSessionStateChanged(String sessionId, int state) {
                states.add(sessionId + " " + state);
            }
            public void onSessionDataReceived(String sessionId, String featureTag, byte[] payload) {
            }
            public void onSessionBigDataReceived(String sessionId, String featureTag, String path) {
            }
        });

        final String sent = game.createSession(new String[]{BOB}, SessionServiceImpl.GLTRON_TAG);
        assertNotNull(sent);
        SessionInfo info = game.getSessionInfo(sent);
        assertEquals(SessionServiceImpl.GLTRON_TAG, info.featureTag);
        running.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return states.contains(sent + " 3");
            }
        });
        assertEquals(sent + " 3", states.get(0));

        final String received = ImsEngine.network().incomingSession(BOB, SessionServiceImpl.GLTRON_TAG);
        running.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !invitations.isEmpty();
            }
        });
        assertEquals(1, invitations.size());
        assertEquals(received + " " + BOB + " " + SessionServiceImpl.GLTRON_TAG, invitations.get(0));
    }
}
