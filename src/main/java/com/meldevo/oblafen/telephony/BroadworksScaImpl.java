/*
 * Java side of a native shared-call-appearance peer. The constructor creates the native object and
 * looks up the buddy-list and telephony services, which are later handed to each session returned
 * by bargeOrRetrieveCall. Native code pushes appearance updates into onScaChanged, which caches
 * the latest one and passes it to every registered listener. The static block runs nativeInit
 * once, when the class loads, and release deletes the native peer.
 */
package com.meldevo.oblafen.telephony;

import android.aidl.oblafen.telephony.ISharedCallAppearance;

import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.buddylist.BuddyListServiceImpl;
import com.meldevo.oblafen.mmtel.MMtelSessionImpl;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.OblafenException;
import oblafen.telephony.BroadworksScaManager;
import oblafen.telephony.ScaListener;

public class BroadworksScaImpl implements BroadworksScaManager {

	private static native boolean nativeInit();

	// Handle to the native peer object
	private long peer;
	private native void nativeNew(Object n);
	private native void nativeDelete();
	/**
	 * Guarded by this object's monitor in add, remove and getListeners. Duplicates are rejected on
	 * add.
	 */
	private final ArrayList scaListeners = new ArrayList();
	/**
	 * The last appearance pushed from native code. It stays null until the first onScaChanged.
	 */
	private ISharedCallAppearance currentSca;
	private BuddyListServiceImpl buddyListService = null;
	private TelephonyServiceImpl telephonyServiceImpl = null; 

	BroadworksScaImpl(OblafenClientImpl oblafenClientImpl) {
		nativeNew(oblafenClientImpl);
		// If a lookup throws, that service stays null and is passed as null to every later
		// initSession.
		try {
			buddyListService = (BuddyListServiceImpl) oblafenClientImpl.getService("buddylist");
			telephonyServiceImpl = (TelephonyServiceImpl) oblafenClientImpl.getService("telephony");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void release() {
		Log.log("BroadworksScaImpl: release");
		this.nativeDelete();
	}

	@Override
	public synchronized void addScaListener(ScaListener listener) {
		if (!this.scaListeners.contains(listener)) {
			this.scaListeners.add(listener);
		}
	}

	@Override
	public synchronized void removeListener(ScaListener listener) {
		this.scaListeners.remove(listener);
	}

	@Override
	public ISharedCallAppearance getCurrentAppearance() {
		return currentSca;
	}

	@Override
	public MMtelSessionImpl bargeOrRetrieveCall(String localUri, int lineIndex) {
		Log.log("BroadworksScaImpl: bargeOrRetrieveCall: localUri=", localUri, " lineIndex=", lineIndex);
		MMtelSessionImpl session = nativeBargeOrRetrieveCall(localUri, lineIndex);
		// The native session is initialised with false and both looked-up services before it is
		// returned.
		session.initSession(false, buddyListService, telephonyServiceImpl);
		return session;
	}
	
	private native MMtelSessionImpl nativeBargeOrRetrieveCall(String localUri, int lineIndex);
	
	@Override
	public int getScaLineIndex(String remoteUri) {
		int ret = nativeGetScaLineIndex(remoteUri);
		Log.logDebug("BroadworksScaImpl: getScaLineIndex: callId=", remoteUri, " lineIndex=", ret);
		return ret;
	}

	private native int nativeGetScaLineIndex(String callId);

	
	/**
	 * Returns a copy, so callbacks can add or remove listeners while being notified, and listeners
	 * are called without holding the lock.
	 */
	private synchronized ScaListener[] getListeners() {
		ScaListener[] res = new ScaListener[this.scaListeners.size()];
		this.scaListeners.toArray(res);
		return res;
	}
	
	// Called from native code
	private void onScaChanged(ISharedCallAppearance scaInfo) {
		this.currentSca = scaInfo;
		for (int i = 0; i < scaInfo.lines.length; i++) {
			Log.logDebug("BroadworksScaImpl: onScaChanged: line #", i, " uri=", scaInfo.lines[i].uri, " state=", scaInfo.lines[i].appearanceState);
		}
		ScaListener[] listeners = getListeners();
		for (ScaListener listener : listeners) {
			// Throwable is caught so one failing listener does not stop the others from being
			// notified.
			try {
				listener.onScaChanged(scaInfo);
			} catch (Throwable e) {
				e.printStackTrace();				
			}
		}
		Log.logDebug("BroadworksScaImpl: onScaChanged: done");
	}
	
	static {
		nativeInit();
	}
}
