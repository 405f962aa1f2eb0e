package com.meldevo.oblafen.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.meldevo.utils.Log;

import oblafen.utils.ClientVersion;

/**
 * Asks the licence server whether this client may run, and reports the answer to its listener.
 * A result of 0 means licensed, with the client version the server sent; any other value is the
 * server's refusal code (or -1 while no answer has arrived).
 */
public class ClientLicensing {

	public interface ClientLicensingListener {
		void onLicenseResult(ClientLicensing licensing);
	}

	private static final int RESULT_PENDING = -1;

	private ClientLicensingListener listener;

	private volatile int licenseResult = RESULT_PENDING;

	private volatile ClientVersion clientVersion;

	public ClientLicensing() {
	}

	/**
	 * Setting a listener starts the check; the answer arrives on a worker thread. A null listener
	 * only detaches the current one.
	 */
	public synchronized void setListener(ClientLicensingListener listener) {
		this.listener = listener;
		if (listener != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					check();
				}
			}, "ClientLicensing").start();
		}
	}

	private void check() {
		int result = LicenseServer.requestLicense();
		Log.logDebug("ClientLicensing: check: result=", result);
		licenseResult = result;
		synchronized (this) {
			notifyAll();
		}
		ClientLicensingListener l;
		synchronized (this) {
			l = listener;
		}
		if (l != null) {
			l.onLicenseResult(this);
		}
	}

	/**
	 * Starts a check for this product and version without a listener; waitForResult waits for its
	 * answer.
	 */
	public void checkLicense(String product, String version) {
		Log.logDebug("ClientLicensing: checkLicense: product=", product, ", version=", version);
		licenseResult = RESULT_PENDING;
		new Thread(new Runnable() {
			@Override
			public void run() {
				check();
			}
		}, "ClientLicensing").start();
	}

	/**
	 * Blocks until the server has answered the running check.
	 */
	public synchronized void waitForResult() throws InterruptedException {
		while (licenseResult == RESULT_PENDING) {
			wait();
		}
	}

	public int licenseResult() {
		return licenseResult;
	}

	/**
	 * The version the server reported; null until the server licensed this client.
	 */
	public ClientVersion getClientVersion() {
		return clientVersion;
	}

	/**
	 * The versionName of the installed package, or null when it can't be read.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.logDebug("ClientLicensing: getVersionName: package not found");
			return null;
		}
	}
}
