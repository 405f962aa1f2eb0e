package com.meldevo.oblafen.mmtel;

import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import oblafen.mmtel.MMtelSupplementaryServices;
import oblafen.mmtel.TasCDIVRule;

/**
 * The supplementary service settings (simservs) the telephony application server keeps in its
 * XDMS document, read and written through the native stack: originating/terminating
 * identification presentation and restriction, call barring, call forwarding (CDIV) rules, and
 * the lines of the call group. Each setting is 1 (active) or 0 (inactive); -1 while the document
 * has not been fetched.
 */
public class TasXdmsImpl implements MMtelSupplementaryServices {

	private final OblafenClientImpl client;

	public TasXdmsImpl(OblafenClientImpl client) {
		this.client = client;
	}

	private native boolean nativeFetchDoc(String localUri);

	private native int nativeGetService(String service);

	private native void nativeSetService(String service, int activate);

	private native TasCDIVRule[] nativeGetCDIVRules();

	private native void nativeAddCDIVRule(int type, String target);

	private native void nativeRemoveCDIVRule(int type, String target);

	public native boolean nativeAddLineToCallGroup(String msnNumber, String name);

	public native String[] nativeGetCallGroupLines();

	public native String[] nativeGetCallGroupLabels();

	public native boolean nativeRemoveLineFromCallGroup(String msnNumber);

	/** Fetches the document once the client is signed in. */
	public void init() {
		boolean fetched = fetchDoc();
		Log.logDebug("TasXdmsImpl: init: fetched=", fetched);
	}

	@Override
	public boolean fetchDoc() {
		return nativeFetchDoc(client.getLocalUserUri());
	}

	@Override
	public void configureOIR(int activate) {
		nativeSetService("originating-identity-presentation-restriction", activate);
	}

	@Override
	public void configureOIP(int activate) {
		nativeSetService("originating-identity-presentation", activate);
	}

	@Override
	public void configureTIR(int activate) {
		nativeSetService("terminating-identity-presentation-restriction", activate);
	}

	@Override
	public void configureTIP(int activate) {
		nativeSetService("terminating-identity-presentation", activate);
	}

	@Override
	public void configureBAIC(int activate) {
		nativeSetService("incoming-communication-barring", activate);
	}

	@Override
	public void configureBOIC(int activate) {
		nativeSetService("outgoing-international-communication-barring", activate);
	}

	@Override
	public void configureBAOC(int activate) {
		nativeSetService("outgoing-communication-barring", activate);
	}

	@Override
	public int getOIR() {
		return nativeGetService("originating-identity-presentation-restriction");
	}

	@Override
	public int getTIR() {
		return nativeGetService("terminating-identity-presentation-restriction");
	}

	@Override
	public int getOIP() {
		return nativeGetService("originating-identity-presentation");
	}

	@Override
	public int getTIP() {
		return nativeGetService("terminating-identity-presentation");
	}

	@Override
	public int getBAIC() {
		return nativeGetService("incoming-communication-barring");
	}

	@Override
	public int getBOIC() {
		return nativeGetService("outgoing-international-communication-barring");
	}

	@Override
	public int getBAOC() {
		return nativeGetService("outgoing-communication-barring");
	}

	@Override
	public void addCDIVRule(int type, String numberRule) {
		nativeAddCDIVRule(type, numberRule);
	}

	@Override
	public void removeCDIVRule(int type) {
		nativeRemoveCDIVRule(type, null);
	}

	@Override
	public void removeCDIVRule(String numberRule) {
		nativeRemoveCDIVRule(-1, numberRule);
	}

	/** Removes the rules whose target is not a number or address. */
	@Override
	public void removeCDIVUnknowns() {
		for (TasCDIVRule rule : getCDIVRules()) {
			if (rule.target == null || rule.target.length() == 0) {
				nativeRemoveCDIVRule(rule.type, null);
			}
		}
	}

	@Override
	public TasCDIVRule[] getCDIVRules() {
		TasCDIVRule[] rules = nativeGetCDIVRules();
		return rules == null ? new TasCDIVRule[0] : rules;
	}

	@Override
	public TasCDIVRule getCDIVRuleByType(int type) {
		for (TasCDIVRule rule : getCDIVRules()) {
			if (rule.type == type) {
				return rule;
			}
		}
		return null;
	}
}
