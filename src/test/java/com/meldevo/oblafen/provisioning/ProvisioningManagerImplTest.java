package com.meldevo.oblafen.provisioning;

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

import oblafen.provisioning.ProvisioningDevice;
import oblafen.provisioning.ProvisioningListener;

@RunWith(RobolectricTestRunner.class)
public class ProvisioningManagerImplTest {

	private final ClientRig rig = new ClientRig();
	private final Steps steps = new Steps();
	private ProvisioningManagerImpl provisioning;

	@Before
	public void setUp() throws Exception {
		rig.start();
		rig.client.setUserIdentity(null, null, null);
		provisioning = (ProvisioningManagerImpl) rig.client.getService("ProvisioningManager");
		provisioning.addListener(steps);
	}

	@After
	public void tearDown() {
		rig.stop();
	}

	@Test
	public void phoneNumberAndSmsCodeProvisionTheClient() throws Exception {
		rig.client.provisioning();
		ImsEngine.awaitIdle();
		provisioning.supplySMSProvisioningNumber("+1", "555 0001");
		ImsEngine.awaitIdle();
		assertEquals(2, provisioning.getSMSProvisioningStep());

		provisioning.supplySMSProvisioningOTP(rig.network.getLocal().getExpectedOtp());
		ImsEngine.awaitIdle();

		assertTrue(rig.client.isProvisioned());
		assertTrue(steps.complete);
	}

	@Test
	public void wrongSmsCodeLeavesTheClientUnprovisioned() throws Exception {
		rig.client.provisioning();
		ImsEngine.awaitIdle();
		provisioning.supplySMSProvisioningNumber("+1", "5550001");
		ImsEngine.awaitIdle();

		provisioning.supplySMSProvisioningOTP("000000");
		ImsEngine.awaitIdle();

		assertFalse(rig.client.isProvisioned());
		assertFalse(steps.complete);
	}

	static class Steps implements ProvisioningListener {
		volatile boolean complete;

		@Override
		public void onDeviceFound() {
		}

		@Override
		public void onProvisioningRequestReceived(ProvisioningDevice device) {
		}

		@Override
		public void onProvisioningRequestCanceled(ProvisioningDevice device) {
		}

		@Override
		public void onProvisioningComplete() {
			complete = true;
		}

		@Override
		public void onProvisioningFailed(int reason) {
		}

		@Override
		public void onSMSProvisioningStepChanged(int step) {
		}
	}
}
