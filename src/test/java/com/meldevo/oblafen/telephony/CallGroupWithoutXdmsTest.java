package com.meldevo.oblafen.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meldevo.oblafen.ClientRig;
import com.meldevo.standin.engine.ImsEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/**
 * The client signed in with a configuration that leaves the call group's XDMS service out.
 */
@RunWith(RobolectricTestRunner.class)
public class CallGroupWithoutXdmsTest {

	private final ClientRig rig = new ClientRig();
	private TelephonyServiceImpl telephony;

	@Before
	public void setUp() throws Exception {
		rig.start();
		rig.client.getStackConfig().tasXdmsEnabled = false;
		rig.client.signIn();
		assertTrue(rig.states.signedIn.await(10, TimeUnit.SECONDS));
		ImsEngine.awaitIdle();
		telephony = (TelephonyServiceImpl) rig.client.getService("telephony");
	}

	@After
	public void tearDown() {
		rig.stop();
	}

	@Test
	public void callGroupIsEmptyAndCannotBeChanged() {
		// What the phone lines screen reads, then what its add and remove buttons do.
		assertEquals(0, telephony.getCallGroupLines().length);
		assertEquals(0, telephony.getCallGroupLabels().length);
		assertFalse(telephony.addLineToCallGroup("+33612340000", "Office"));
		assertFalse(telephony.removeLineFromCallGroup("+33612340000"));
	}
}
