package com.meldevo.oblafen.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import com.meldevo.oblafen.ClientRig;
import com.meldevo.standin.engine.ImsEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import oblafen.history.HistoryContract;
import oblafen.mmtel.MMtelSession;

@RunWith(RobolectricTestRunner.class)
public class TelephonyServiceImplTest {

	private final ClientRig rig = new ClientRig();
	private TelephonyServiceImpl telephony;

	@Before
	public void setUp() throws Exception {
		rig.signedIn();
		telephony = (TelephonyServiceImpl) rig.client.getService("telephony");
	}

	@After
	public void tearDown() {
		rig.stop();
	}

	@Test
	public void outgoingCallIsAnsweredEndedAndLogged() throws Exception {
		MMtelSession call = telephony.makeCall(ClientRig.BOB, null, false, ClientRig.ALICE);
		ImsEngine.awaitIdle();
		assertEquals(MMtelSession.STATE_ACTIVE, call.getState());
		String callId = call.getSessionId();

		telephony.hangUpCallWithId(callId);
		ImsEngine.awaitIdle();

		assertEquals(MMtelSession.STATE_TERMINATED, call.getState());
		Cursor rows = rig.context.getContentResolver().query(HistoryContract.HISTORY_URI, null, "content=?",
				new String[] { callId }, null);
		assertEquals(1, rows.getCount());
		rows.close();
	}

	@Test
	public void incomingCallIsAnsweredUntilTheCallerHangsUp() throws Exception {
		String callId = rig.network.incomingCall(ClientRig.CAROL, false);
		ImsEngine.awaitIdle();
		MMtelSession ringing = telephony.getRingingCall();
		assertEquals(callId, ringing.getSessionId());

		telephony.answerCall(false, true);
		ImsEngine.awaitIdle();
		assertEquals(MMtelSession.STATE_ACTIVE, ringing.getState());

		rig.network.remoteHangsUp(callId);
		ImsEngine.awaitIdle();
		assertEquals(MMtelSession.STATE_TERMINATED, ringing.getState());
	}

	@Test
	public void callToUnknownUserFails() throws Exception {
		MMtelSession call = telephony.makeCall("sip:+15559999@" + ClientRig.DOMAIN, null, false, ClientRig.ALICE);
		ImsEngine.awaitIdle();

		assertEquals(MMtelSession.STATE_TERMINATED, call.getState());
	}

	@Test
	public void callThatCannotBePulledGivesNoSession() throws Exception {
		// The network has no call of another device to pull, so the engine gives no session.
		assertNull(telephony.pullCall("other-device-call"));
	}
}
