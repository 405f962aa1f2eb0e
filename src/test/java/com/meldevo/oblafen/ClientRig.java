package com.meldevo.oblafen;

import android.content.Context;
import android.os.Environment;

import com.meldevo.standin.engine.ImsEngine;
import com.meldevo.standin.engine.Network;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import oblafen.EndUserConfirmation;
import oblafen.EndUserMessage;
import oblafen.OblafenClientListener;
import oblafen.config.AppSettings;
import oblafen.config.NetworkConfig;
import oblafen.config.NetworkConfigLoader;

/**
 * Starts the real client on the engine stand-in the way the service's OblafenController does:
 * the network config of the app's config file, init with its domain and proxy, the identity, then
 * sign-in. Alice is the local user; Bob and Carol are RCS users on the network.
 */
public class ClientRig {

	public static final String DOMAIN = "ims.localhost";
	public static final String ALICE = "sip:+15550001@" + DOMAIN;
	public static final String BOB = "sip:+15550002@" + DOMAIN;
	public static final String CAROL = "sip:+15550003@" + DOMAIN;

	public final Context context = RuntimeEnvironment.getApplication();
	public final Network network = ImsEngine.network();
	public OblafenClientImpl client;
	public final StateRecorder states = new StateRecorder();

	/** Creates and inits the client (state 4, signed out). */
	public ClientRig start() throws Exception {
		return start("secret");
	}

	/** Starts the client with the user's identity and that password (null: none). */
	public ClientRig start(String password) throws Exception {
		network.addParty(BOB, "Bob");
		network.addParty(CAROL, "Carol");
		// A device with 1 GB free on its data partition (the client checks it before a download).
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
		AppSettings settings = NetworkConfigLoader.loadConfig(OblafenClientImpl.CONFIG_FILE_PATH);
		NetworkConfig config = NetworkConfigLoader.getConfigAt(settings, 1);
		config.put("portal_mode", "on");
		config.put("RcsGroupChatNew", "1");
		client = new OblafenClientImpl(context);
		client.init(DOMAIN, 5060, "UDP", null, config);
		client.addConnectionStateListener(states);
		client.setUserIdentity(ALICE, "alice", password);
		return this;
	}

	/** Starts the client and signs in; returns once the listeners heard onSignedIn. */
	public ClientRig signedIn() throws Exception {
		start();
		client.signIn();
		if (!states.signedIn.await(10, TimeUnit.SECONDS)) {
			throw new AssertionError("not signed in, state " + client.getConnectionState());
		}
		ImsEngine.awaitIdle();
		return this;
	}

	public void stop() {
		if (client != null) {
			client.terminate();
		}
		ImsEngine.reset();
	}

	/** Records what the client tells its listeners. */
	public static class StateRecorder implements OblafenClientListener {
		public final java.util.List<Integer> states = new java.util.concurrent.CopyOnWriteArrayList<Integer>();
		public final CountDownLatch signedIn = new CountDownLatch(1);
		public final CountDownLatch failed = new CountDownLatch(1);
		public volatile int failureCode;

		@Override
		public void onStateChanged(int state) {
			states.add(state);
		}

		@Override
		public void onSignedIn() {
			signedIn.countDown();
		}

		@Override
		public void onFailure(int errorCode, String message) {
			failureCode = errorCode;
			failed.countDown();
		}

		@Override
		public void onFailureDetails(int errorCode, String xmlSoapBody, String errorText) {
		}

		@Override
		public void onSignedOut() {
		}

		@Override
		public void onConnectionLost() {
		}

		public void onReconnecting() {
		}

		@Override
		public void onReconnected() {
		}

		@Override
		public void onMessageReceived(EndUserMessage message) {
		}

		@Override
		public void onConfirmationRequest(EndUserConfirmation confirmation) {
		}

		@Override
		public void onUserAction(int action) {
		}

		@Override
		public void onEnabledChanged(boolean enabled) {
		}

		@Override
		public void onMessage(String contactUri) {
		}
	}
}
