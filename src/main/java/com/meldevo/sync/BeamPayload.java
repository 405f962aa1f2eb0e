/*
 * Holds a content URI, a MIME type and a phone number together. Two payloads are compared by phone
 * number and MIME type only, and each comparison is logged.
 */
package com.meldevo.sync;

import com.meldevo.utils.Log;

import oblafen.Uri;

public class BeamPayload {
	public BeamPayload(Uri uri, String mime, String phoneNumber) {
		this.uri=uri;
		this.mime=mime;
		this.phoneNumber=phoneNumber;
	}
	
	public Uri uri;
	public String mime;
	public String phoneNumber;
	
	@Override
	public String toString() {
		return "BeamUriMime: mime" + mime + " phone numberL " + phoneNumber + " uri " + uri.getUri();
	}
	
	/**
	 * The uri is ignored. Throws NullPointerException if this payload's phoneNumber or mime is
	 * null, or if other is null.
	 */
	public boolean matches(BeamPayload other) {
		boolean equal = phoneNumber.equals(other.phoneNumber) && mime.equals(other.mime);
		Log.logDebug("BeamUriMime: equals: ", equal, " this phone number: ", phoneNumber, " that phone number: ", other.phoneNumber, " this mime: ", mime, " that mime: ", other.mime);
		return equal;		
	}

}
