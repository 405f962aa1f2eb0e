package com.meldevo.oblafen.guestaccounts;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.im.InstantMessagingServiceImpl;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;
import com.meldevo.utils.scheduling.ThreadManager;

import oblafen.refer.ReferListener;
import oblafen.refer.ReferService;

/**
 * Invites someone without an account (a guest): the invitation text goes to a phone number as SMS
 * over IP, or to an e-mail address as a pager message to that address. The listener hears, on a
 * worker thread, whether the stack took the invitation, with the address it went to.
 */
public class GuestAccountServiceImpl extends InternalService implements ReferService {

	public GuestAccountServiceImpl(OblafenClientImpl client) {
		super(client);
	}

	@Override
	public String getName() {
		return "guestaccounts";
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
	}

	@Override
	public void referToEmail(final String to, final String message, final ReferListener listener) {
		refer(to, message, listener, false);
	}

	@Override
	public void referToSms(final String to, final String message, final ReferListener listener) {
		refer(to, message, listener, true);
	}

	private void refer(final String to, final String message, final ReferListener listener, final boolean sms) {
		ThreadManager.post(new SafeRunnable() {
			@Override
			public void doRun() {
				boolean success = false;
				try {
					InstantMessagingServiceImpl im = (InstantMessagingServiceImpl) oblafenClient.getService("im");
					String id;
					if (sms) {
						id = im.sendSmsOverIp(oblafenClient.formatUriFromPhoneNumber(to), message);
					} else {
						id = im.sendMessage("sip:" + to, message.getBytes(), "text/plain", null, false);
					}
					success = id != null;
				} catch (Exception e) {
					Log.logException(e, "GuestAccountServiceImpl: invitation not sent to ", to);
				}
				if (listener != null) {
					listener.onReferSent(success, to);
				}
			}
		}, 0);
	}
}
