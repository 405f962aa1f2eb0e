/*
 * Stores the given Uri list by reference and reads the app config once, at construction. The
 * instance checks need the config flag, a live connection and the device's own capability bit
 * before testing each Uri. They return false at the first Uri without the bit and true once all
 * pass, including for an empty list. The static hasService variants need a named capability on
 * both the remote Uri and the device's own Uri; the String variants build the Uri and load its
 * caps first, turning any Throwable into false.
 */
package com.meldevo.beam.capability;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;

import oblafen.Uri;
import oblafen.buddylist.BuddyListService;
import oblafen.config.AppSettings;

/**
 * Answers capability questions for a fixed list of oblafen Uris, combining local config, connection
 * state and the capabilities on both sides.
 */
public class CapabilityHelper {
	private final ArrayList uris;
	private final AppSettings stackConfig;

	public CapabilityHelper(ArrayList uris) {
		this.uris = uris;
		stackConfig = BeamApp.getConfig();
	}

	public void releaseUris() {
		if (OblafenController.isOnline()) {
			// The for loop's update clause loads service caps for each Uri in turn; nothing
			// happens while offline.
			for (Iterator it = uris.iterator(); it.hasNext(); ContactHelper.loadServiceCaps((Uri) it.next()))
				;
		}
	}

	public boolean allHaveCapability() {
		if (stackConfig.isCapabilityEnabled && OblafenController.isConnected() && isMyselfCapable(2097152)) {
			Iterator it = uris.iterator();
			boolean flag;
			// The do-while returns true once the iterator runs out and false at the first Uri
			// lacking bit 2097152.
			do {
				if (!it.hasNext())
					return true;
				Uri uri = (Uri) it.next();
				flag = uri.hasServiceCap(2097152);
			} while (flag);
			return false;
		}
		return false;
	}

	public boolean hasLocationPush() {
		Log.log(new Object[] { "CapabilityHelper: hasLocationPush: " });
		if (stackConfig.isLocationShareEnabled) {
			Log.log("CapabilityHelper: hasLocationPush: stackConfig.isLocationShareEnabled =",
					Boolean.valueOf(stackConfig.isLocationShareEnabled));
			if (OblafenController.isConnected()) {
				// 65536 is the geo push capability bit
				Log.log("CapabilityHelper: hasLocationPush: isMyselfCapable(Buddy.HAS_GEO_PUSH) =",
						Boolean.valueOf(isMyselfCapable(65536)));
				// Same loop as allHaveCapability, for bit 65536.
				if (isMyselfCapable(65536)) {
					Iterator it = uris.iterator();
					Uri uri;
					boolean hasGeoPush;
					do {
						if (!it.hasNext())
							return true;
						uri = (Uri) it.next();
						Log.log("CapabilityHelper: hasLocationPush: uri.hasService(Buddy.HAS_GEO_PUSH) =",
								Boolean.valueOf(uri.hasServiceCap(65536)));
						hasGeoPush = uri.hasServiceCap(65536);
					} while (hasGeoPush);
					return false;
				}
			}
		}
		return false;
	}

	private boolean isMyselfCapable(int s) {
		return OblafenController.getInstance().hasServiceCap(s);
	}

	/**
	 * Uses the caps the Uri already holds without loading them, and catches nothing.
	 */
	public static boolean hasService(Uri uri, String cap) {
		Uri mySelfUri = OblafenController.getInstance().getBuddyListService().getMyselfUri();
		Log.log("CapabilityHelper", " hasService: remoteUri = ", uri, ", mySelfUri = ", mySelfUri,
				", cap = ", cap);
		if (uri.hasOtherCap(cap) && mySelfUri.hasOtherCap(cap))
			return true;
		return false;
	}

	public static boolean hasService(String remoteUri, String cap) {
		try {
			BuddyListService blService = OblafenController.getInstance().getBuddyListService();
			Uri uri = new Uri(remoteUri);
			blService.loadServiceCaps(uri);
			Uri mySelfUri = blService.getMyselfUri();
			Log.log("CapabilityHelper", " hasService: remoteUri = ", uri, ", mySelfUri = ", mySelfUri,
					", cap = ", cap);
			if (uri.hasOtherCap(cap) && mySelfUri.hasOtherCap(cap))
				return true;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return false;
	}

	public static boolean hasServiceForAddress(String address, String cap) {
		try {

			// The address is formatted as a SIP URI first; from there on this matches
			// hasService(String, String).
			String remoteUri = ContactHelper.formatToSipUri(address);
			BuddyListService blService = OblafenController.getInstance().getBuddyListService();
			Uri uri = new Uri(remoteUri);
			blService.loadServiceCaps(uri);
			Uri mySelfUri = blService.getMyselfUri();
			Log.log("CapabilityHelper", " hasService: remoteUri = ", uri, ", mySelfUri = ", mySelfUri,
					", cap = ", cap);
			if (uri.hasOtherCap(cap) && mySelfUri.hasOtherCap(cap))
				return true;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return false;
	}
}
