package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.standin.engine.ImsEngine;

import oblafen.mmtel.MMtelSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/**
 * Calls the service recorded show in the call log; an entry shows its details and calls back.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

    private CallRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new CallRig();
    }

    @After
    public void tearDown() {
        rig.destroy();
    }

    /** The party calls, the user answers, the party hangs up. */
    private void callFrom(String number) throws Exception {
        String id = ImsEngine.network().incomingCall(number, false);
        assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().getRingingSession() != null));
        VoiceCallHandler.getInstance().acceptInvitation(false);
        assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().getForegroundSession() != null));
        ImsEngine.network().remoteHangsUp(id);
        assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().getForegroundSession() == null));
    }

    @Test
    public void callIsListedAndCalledBack() throws Exception {
        rig.party("+33644444444", "Carol");
        callFrom("+33644444444");
        rig.running.waitFor(() -> false, 500);

        CallLogHistoryActivity log = rig.open(CallLogHistoryActivity.class, new Intent(rig.app, CallLogHistoryActivity.class));
        ListView list = log.getListView();
        assertEquals(1, list.getAdapter().getCount());
        CallLogHistoryEntry entry = (CallLogHistoryEntry) list.getAdapter().getItem(0);
        assertTrue(entry.historyEntry.remoteUri.contains("33644444444"));

        shadowOf(list).performItemClick(0);
        Intent details = shadowOf(log).getNextStartedActivity();
        assertEquals(CallLogDetailActivity.class.getName(), details.getComponent().getClassName());
        CallLogDetailActivity detail = rig.open(CallLogDetailActivity.class, details);
        detail.findViewById(R.id.chat_voice_call_button).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(DialerInCallActivity.class.getName(), call.getComponent().getClassName());
        rig.open(DialerInCallActivity.class, call);
        assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().getForegroundSession() != null
                && VoiceCallHandler.getInstance().getForegroundSession().getState() == MMtelSession.STATE_ACTIVE));
        assertTrue(VoiceCallHandler.getInstance().getForegroundSession().getRemoteURI().contains("33644444444"));
    }

    /** Where the dialer is a screen of its own, its menu's Call log lists the call and draws its row. */
    @Test
    public void dialerMenuOpensCallLogShowingItsRow() throws Exception {
        String product = BeamApp.getConfig().productName;
        BeamApp.getConfig().productName = "beammeto_verizon_enterprise";
        try {
            rig.party("+33644444444", "Carol");
            callFrom("+33644444444");
            HomeActivityPager home = rig.open(HomeActivityPager.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
            // a new user's first start opens the intro over it
            assertEquals(OutTheBoxActivity.class.getName(), rig.awaitScreen().getComponent().getClassName());
            home.findViewById(R.id.tab_dialer).performClick();
            DialerActivity dialer = HomeSupport.next(rig.running, DialerActivity.class);
            assertTrue(shadowOf(dialer).clickMenuItem(3)); // Call log, from the menu key
            ListView list = HomeSupport.next(rig.running, CallLogHistoryActivity.class).getListView();
            assertEquals(1, list.getAdapter().getCount());
            assertTrue(rig.waitFor(() -> list.getChildCount() == 1 && list.getChildAt(0).getHeight() > 0));
        } finally {
            BeamApp.getConfig().productName = product;
        }
    }
}
