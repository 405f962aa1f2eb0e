package com.meldevo.portal.controllers;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Access to the phone's own (circuit-switched) telephony.
 */
public class TelephonyController
{
	/** The system telephony manager, reached through the application context. */
	public static TelephonyManager getTelephonyManager()
	{
		return (TelephonyManager) UIController.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
	}
}
