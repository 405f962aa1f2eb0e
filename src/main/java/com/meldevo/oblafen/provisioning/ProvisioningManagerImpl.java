package com.meldevo.oblafen.provisioning;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import java.util.ArrayList;
import java.util.TimerTask;

import oblafen.provisioning.ProvisioningDevice;
import oblafen.provisioning.ProvisioningListener;
import oblafen.provisioning.ProvisioningManager;

/**
 * SMS provisioning: the stack asks for the phone number (MSISDN) and then for the one-time
 * password it sent by SMS. The OTP is supplied by the SMS receivers; when none arrives in time
 * the provisioning is reported failed.
 */
public class ProvisioningManagerImpl extends InternalService implements ProvisioningManager {

	/** How long to wait for the OTP SMS, in milliseconds. */
	private static final long SMS_OTP_TIMEOUT = 120 * 1000;

	private final ArrayList<ProvisioningListener> listeners = new ArrayList<ProvisioningListener>(2);

	private TimerTask smsTimeoutTask;

	/** A device of the user that asks to be provisioned with this account, waiting for an answer. */
	private ProvisioningDevice pendingRequest;

	public ProvisioningManagerImpl(OblafenClientImpl client) {
		super(client);
	}

	@Override
	public String getName() {
		return "ProvisioningManager";
	}

	@Override
	public void onProvisioned() {
		cancelSmsTimeout();
		for (ProvisioningListener listener : getListeners()) {
			try {
				listener.onProvisioningComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSignIn() {
	}

	@Override
	public void onSignOut() {
	}

	@Override
	public void terminate() {
		cancelSmsTimeout();
		synchronized (listeners) {
			listeners.clear();
		}
	}

	public void addListener(ProvisioningListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeListener(ProvisioningListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	private ProvisioningListener[] getListeners() {
		synchronized (listeners) {
			return listeners.toArray(new ProvisioningListener[listeners.size()]);
		}
	}

	/**
	 * The provisioning step the stack is in (2 means it waits for the SMS code).
	 */
	public int getSMSProvisioningStep() {
		return oblafenClient.getProvisioningStep();
	}

	/**
	 * Hands the code read from the provisioning SMS to the stack.
	 */
	public void supplySMSProvisioningOTP(String otp) {
		Log.logDebug("ProvisioningManagerImpl: supplySMSProvisioningOTP");
		cancelSmsTimeout();
		oblafenClient.provisionWithSMSCode(otp);
	}

	public synchronized ProvisioningDevice getProvisioningRequest() {
		return pendingRequest;
	}

	/**
	 * The answer to a device's request goes back to the network as the response to its
	 * confirmation request (the device id), 1 to accept, 0 to decline.
	 */
	public void acceptProvisioningRequest(ProvisioningDevice device) {
		answerProvisioningRequest(device, 1);
	}

	public void rejectProvisioningRequest(ProvisioningDevice device) {
		answerProvisioningRequest(device, 0);
	}

	private void answerProvisioningRequest(ProvisioningDevice device, int response) {
		synchronized (this) {
			if (device == null || pendingRequest == null || !device.getId().equals(pendingRequest.getId())) {
				return;
			}
			pendingRequest = null;
		}
		oblafenClient.responseEndUserConfirmation(device.getId(), response, null);
	}

	/** A device of the user asks to be provisioned; the listeners decide. */
	void onProvisioningRequest(ProvisioningDevice device) {
		synchronized (this) {
			pendingRequest = device;
		}
		for (ProvisioningListener listener : getListeners()) {
			try {
				listener.onProvisioningRequestReceived(device);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** The countries the user picks the phone number's country from, named as the stack knows them. */
	public String[] getCountyNames() {
		return oblafenClient.getCountryNames();
	}

	/** The codes of those countries, in the same order. */
	public String[] getCountryCodes() {
		return oblafenClient.getCountryCodes();
	}

	/**
	 * Hands the phone number the user entered to the stack, which then sends the SMS code.
	 */
	public void supplySMSProvisioningNumber(String countryCode, String phoneNumber) {
		oblafenClient.provisionWithPhoneNumber(countryCode, phoneNumber);
	}

	/** Called by the client when the stack needs the phone number. */
	public void onMsisdnRequired(int flags) {
		fireStepChanged();
	}

	/** Called by the client when the stack waits for the SMS code; starts the SMS timeout. */
	public void onOtpRequired(int flags) {
		synchronized (this) {
			cancelSmsTimeout();
			smsTimeoutTask = new TimerTask() {
				@Override
				public void run() {
					onSmsProvTimeout();
				}
			};
			TaskScheduler.getInstance().schedule(smsTimeoutTask, SMS_OTP_TIMEOUT);
		}
		fireStepChanged();
	}

	/**
	 * No SMS code arrived in time (or the stack gave up waiting): the client reports the failure
	 * and the listeners are told.
	 */
	public void onSmsProvTimeout() {
		Log.logDebug("ProvisioningManagerImpl: onSmsProvTimeout");
		cancelSmsTimeout();
		oblafenClient.onProvsioningSmsTimeout();
		for (ProvisioningListener listener : getListeners()) {
			try {
				listener.onProvisioningFailed(-50);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private synchronized void cancelSmsTimeout() {
		if (smsTimeoutTask != null) {
			smsTimeoutTask.cancel();
			smsTimeoutTask = null;
		}
	}

	private void fireStepChanged() {
		int step = getSMSProvisioningStep();
		for (ProvisioningListener listener : getListeners()) {
			try {
				listener.onSMSProvisioningStepChanged(step);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
