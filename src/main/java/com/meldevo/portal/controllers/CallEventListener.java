package com.meldevo.portal.controllers;

import oblafen.mmtel.MMtelSession;
import oblafen.voicemail.Videocast;

/**
 * The interface for listeners interested in getting various call-related events
 */
public interface CallEventListener {

	/**
	 * Called when a call has started.
	 */
	public void onStart();

	/**
	 * Called when the call has been placed on hold.
	 */
	public void onPause();

	/**
	 * Called when the call resumed from hold.
	 */
	public void onResume();

	/**
	 * Called on other call statuses.
	 * @param status call status text
	 */
	public void onNotice(String status);

	/**
	 * Called when the call has ended.
	 */
	public void onEnd();

	/**
	 * Called when a call has stopped.
	 */
	public void onStop();

	/**
	 * Called when videocast has been received.
	 *
	 * @param targetUri target URI
	 * @param videocast the received videocast
	 */
	public void onVideocast(String targetUri, Videocast videocast);
	/**
	 * Receives the session together with its new state value.
	 */
	public void onSessionState(MMtelSession session,int state);

}
