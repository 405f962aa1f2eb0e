package com.meldevo.oblafen.telephony;

/**
 * A call of the local user's call group that runs on another device.
 */
class RemoteCall {

	String localUri;
	String remoteCallUri;
	String sessionId;
}
