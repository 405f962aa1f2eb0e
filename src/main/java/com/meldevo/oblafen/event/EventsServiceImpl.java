package com.meldevo.oblafen.event;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

/**
 * The "events" service: follows the client's connection and provisioning life cycle. It keeps
 * the last connection state the client reported.
 */
public class EventsServiceImpl extends InternalService {

	public EventsServiceImpl(OblafenClientImpl client) {
		super(client);
	}

	@Override
	public String getName() {
		return "events";
	}

	@Override
	public void onConnectionStateChanged(int newState) {
		Log.logDebug("EventsServiceImpl: onConnectionStateChanged: state=", newState);
		setServiceState(newState);
	}

	@Override
	public void onProvisioned() {
	}

	@Override
	public void onSignIn() {
	}

	@Override
	public void onSignOut() {
	}

	@Override
	public void terminate() {
		setServiceState(5);
	}
}
