package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.standin.engine.ImsEngine;

import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.mmtel.MMtelSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * A finished call is rated: the app asks once the call ends and keeps the answer with the call.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackCallTest {

    private CallRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new CallRig();
    }

    @After
    public void tearDown() {
        rig.destroy();
    }

    @Test
    public void finishedCallIsRated() throws Exception {
        rig.party("+33644444444", "Carol");
        String id = ImsEngine.network().incomingCall("+33644444444", false);
        assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().getRingingSession() != null));
        VoiceCallHandler.getInstance().acceptInvitation(false);
        assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().getForegroundSession() != null
                && VoiceCallHandler.getInstance().getForegroundSession().getState() == MMtelSession.STATE_ACTIVE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        while (rig.nextScreen() != null) { }
        ImsEngine.network().remoteHangsUp(id);

        Intent ask = rig.awaitScreen();
        assertEquals(FeedBackCallActivity.class.getName(), ask.getComponent().getClassName());
        FeedBackCallActivity feedback = rig.open(FeedBackCallActivity.class, ask);
        // The lowest level and Cancel, last in the dialog, are within it on the screen.
        for (int shown : new int[] { R.id.very_bad, R.id.buttonCancel }) {
            View view = feedback.findViewById(shown);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            assertTrue(view.isShown() && view.getHeight() > 0 && at[1] + view.getHeight() <= view.getRootView().getHeight());
        }
        feedback.findViewById(R.id.very_bad).performClick();
        assertTrue(feedback.isFinishing());
        HistoryEntry entry = HistoryHandler.findCallHistoryEntry(rig.app.getContentResolver(),
                OblafenController.getInstance().getLocalUserUri(), id);
        // The rating is kept with the call's history entry.
        assertEquals("1.0", entry.resumeToken);
    }
}
