package com.meldevo.oblafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meldevo.oblafen.utils.ClientLicensing;
import com.meldevo.standin.engine.ImsEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import oblafen.OblafenException;

@RunWith(RobolectricTestRunner.class)
public class OblafenClientImplTest {

	private final ClientRig rig = new ClientRig();

	@After
	public void tearDown() {
		rig.stop();
	}

	@Test
	public void signInAndOutReportsEachState() throws Exception {
		rig.signedIn();
		assertEquals(2, rig.client.getConnectionState());
		assertEquals(ClientRig.ALICE, rig.client.getLocalUserUri());

		rig.client.signOut();

		assertEquals(4, rig.client.getConnectionState());
		// init ends signed out (4), signing in (1), registered (2), signing out (3), signed out (4)
		assertEquals(Arrays.asList(1, 2, 3, 4), rig.states.states);
	}

	@Test
	public void refusedRegistrationReportsFailureAndStaysSignedOut() throws Exception {
		rig.start(null);

		rig.client.signIn();

		assertTrue(rig.states.failed.await(10, TimeUnit.SECONDS));
		ImsEngine.awaitIdle();
		assertEquals(403, rig.states.failureCode);
		assertEquals(4, rig.client.getConnectionState());
	}

	@Test
	public void provisioningIsReportedAsSucceededNotAsConnectionLost() throws Exception {
		final List<String> heard = new CopyOnWriteArrayList<String>();
		rig.start().client.addConnectionStateListener(new ClientRig.StateRecorder() {
			@Override
			public void onConnectionLost() {
				heard.add("connection lost");
			}

			@Override
			public void onProvisioningSucceeded() {
				heard.add("provisioned");
			}
		});

		rig.client.provisioning();
		ImsEngine.awaitIdle();

		assertEquals(Arrays.asList("provisioned"), heard);
	}

	@Test(expected = OblafenException.class)
	public void signInBeforeInitIsRejected() throws Exception {
		new OblafenClientImpl(rig.context).signIn();
	}

	@Test
	public void refusedLicenceLeavesNoClientVersion() throws Exception {
		rig.start();
		ClientLicensing licensing = rig.client.getClientLicensing();
		for (int i = 0; i < 100 && licensing.licenseResult() == -1; i++) {
			Thread.sleep(20);
		}

		assertTrue(licensing.licenseResult() != 0 && licensing.licenseResult() != -1);
		assertEquals(null, rig.client.getClientVersion());
	}
}
