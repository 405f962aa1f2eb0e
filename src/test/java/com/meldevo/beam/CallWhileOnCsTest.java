package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.standin.engine.ImsEngine;

import oblafen.mmtel.MMtelSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A call from the IMS network while the user is on a circuit-switched call: the app asks the
 * user to take it or decline it.
 */
@RunWith(RobolectricTestRunner.class)
public class CallWhileOnCsTest {

    private CallRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new CallRig();
        // the user is on a call of the phone's own network
        TelephonyManager phone = (TelephonyManager) rig.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
    }

    @After
    public void tearDown() {
        rig.destroy();
    }

    /** The party calls: the prompt's accept and decline buttons. */
    private ViewGroup prompt(String from) throws Exception {
        ImsEngine.network().incomingCall(from, false);
        Intent screen = rig.awaitScreen();
        assertEquals(IncomingCallWhileOnCSActivity.class.getName(), screen.getComponent().getClassName());
        rig.open(IncomingCallWhileOnCSActivity.class, screen);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return (ViewGroup) shadowOf(dialog).getView();
    }

    @Test
    public void callIsTakenFromThePrompt() throws Exception {
        prompt("+33677777777").getChildAt(0).performClick();
        Intent inCall = rig.awaitScreen();
        assertEquals(DialerInCallActivity.class.getName(), inCall.getComponent().getClassName());
        assertTrue(rig.waitFor(() -> {
            MMtelSession fg = VoiceCallHandler.getInstance().getForegroundSession();
            return fg != null && fg.getState() == MMtelSession.STATE_ACTIVE && fg.getRemoteURI().contains("33677777777");
        }));
    }

    @Test
    public void callIsDeclinedFromThePrompt() throws Exception {
        ViewGroup buttons = prompt("+33677777777");
        MMtelSession session = VoiceCallHandler.getInstance().getRingingSession();
        buttons.getChildAt(1).performClick();
        assertTrue(rig.waitFor(() -> session.getState() == MMtelSession.STATE_TERMINATED));
        assertEquals(null, VoiceCallHandler.getInstance().getForegroundSession());
    }
}
