/*
 * Stands in for the real client: it hands out service stubs, keeps a connection state and tells
 * registered connection listeners about state changes. getService builds each stub on its first
 * request and reuses it afterwards. Some stubs get this client and ask it for other services while
 * they are being built, such as the chat stub asking for history. signIn moves the state to 1 and
 * then 2 on a background thread, and setState turns each change into listener callbacks. Most
 * other client operations do nothing or return fixed values.
 */
package com.meldevo.oblafen.stub;

import com.meldevo.utils.Log;
import com.meldevo.utils.scheduling.ThreadManager;

import java.util.ArrayList;

import oblafen.OblafenClient;
import oblafen.OblafenClientListener;
import oblafen.OblafenSession;
import oblafen.history.HistoryService;
import oblafen.utils.ClientVersion;

/**
 * Stub implementation of OblafenClient
 */
public class OblafenClientStub implements OblafenClient {
	/**
	 * Set by the constructor rather than by getInstance, so the most recently built client is the
	 * one getInstance returns.
	 */
	private static OblafenClientStub instance;

	private InstantMessagingServiceStub imServiceStub;

	private BuddyListServiceStub buddyListServiceStub;

	private ContactManagementServiceStub contactMgmtStub;

	private VoicemailServiceStub voicemailServiceStub;

	private SnasServiceStub snasServiceStub;

	private HistoryService historyServiceStub;

	private FileTransferServiceStub ftServiceStub;
	
	private MediaServiceStub mediaServiceStub;

	private AvatarServiceStub avatarServiceStub;

	private GuestAccountServiceSub guestAccountService;

	private RcsMessagingServiceStub rcsMessagingService;

	private TelephonyServiceStub telephonyServiceStub;

	/**
	 * Passed unchanged to the buddy list in setUserIdentity; it stays null unless setDomain was
	 * called first.
	 */
	private String domain;
	
	private   boolean isWiFiCallingEnabled;

	/**
	 * @param domain
	 */
	public void setDomain(String domain) {
		this.domain = domain;
	}
	
	/**
	 * @return the single instance
	 */
	public static OblafenClientStub getInstance() {
		if (instance == null) {
			// The result is not assigned here because the constructor itself stores the new object
			// in instance.
			new OblafenClientStub();
		}
		return instance;
	}

	public OblafenClientStub() {
		Log.logDebug("OblafenClientStub: <init>");
		// Any later construction replaces the shared instance, even when one already exists.
		instance = this;

		// Paired with ThreadManager.shutdown in terminate.
		ThreadManager.initialize();
	}

	/**
	 * @param service
	 * @return the stub
	 */
	public OblafenSession getService(String service) {
		// Each branch creates its stub only while the field is still null, so repeated requests
		// for the same name return the same object.
		OblafenSession session = null;

		if ("avatar".equals(service)) {
			if (avatarServiceStub == null)
				avatarServiceStub = new AvatarServiceStub(this);

			session = avatarServiceStub;

		} else if ("buddylist".equals(service)) {
			if (buddyListServiceStub == null)
				buddyListServiceStub = new BuddyListServiceStub();

			session = buddyListServiceStub;

		} else if ("im".equals(service)) {
			if (imServiceStub == null)
				imServiceStub = new InstantMessagingServiceStub(this);

			session = imServiceStub;

		} else if ("ContactManagementService".equals(service)) {
			if (contactMgmtStub == null)
				contactMgmtStub = new ContactManagementServiceStub(this);

			session = contactMgmtStub;

		} else if ("voicemail".equals(service)) {
			if (voicemailServiceStub == null)
				voicemailServiceStub = new VoicemailServiceStub(this);

			session = voicemailServiceStub;

		} else if ("snas".equals(service)) {
			// The SNAS stub's constructor calls getService("buddylist"), which creates the buddy
			// list stub first if needed.
			if (snasServiceStub == null)
				snasServiceStub = new SnasServiceStub(this);

			session = snasServiceStub;

		} else if ("history".equals(service)) {
			if (historyServiceStub == null)
				historyServiceStub = new HistoryServiceStub();

			session = historyServiceStub;

		} else if ("filetransfer".equals(service)) {
			if (ftServiceStub == null)
				ftServiceStub = new FileTransferServiceStub(this);

			session = ftServiceStub;

		} else if ("media".equals(service)) {
			if (mediaServiceStub == null)
				mediaServiceStub = new MediaServiceStub();

			session = mediaServiceStub;

		} else if ("guestaccounts".equals(service)) {
			if (guestAccountService == null)
				guestAccountService = new GuestAccountServiceSub();

			session = guestAccountService;

		} else if ("chat".equals(service)) {
			// The chat stub's constructor asks for "history", so the history stub exists before
			// this branch finishes assigning its field.
			if (rcsMessagingService == null)
				rcsMessagingService = new RcsMessagingServiceStub(this);

			session = rcsMessagingService;

		} else if ("telephony".equals(service)) {
			if (telephonyServiceStub == null)
				telephonyServiceStub = new TelephonyServiceStub();

			session = telephonyServiceStub;
		}

		// Names are matched exactly and are case-sensitive; any other name, or null, falls through
		// to here and returns null.
		if (session == null) {
			Log.logDebug("OblafenClientStub: request service : ", service, " returns null");
		}

		return session;
	}

	/**
	 * @param user
	 * @param password
	 * @param authUser
	 */
	public void setUserIdentity(String user, String password, String authUser) {
		Log.logDebug("OblafenClientStub: signIn: username=", user);
		Log.logDebug("OblafenClientStub: signIn: password=", "<hidden>");
		Log.logDebug("OblafenClientStub: signIn: authUser=", authUser);

		// Called only to make sure buddyListServiceStub is built before the next line uses it.
		getService("buddylist");
		buddyListServiceStub.setMyselfInfo(user, domain);
	}

	public void provisioning() {
	}

	public void signIn() {
		// Runs on a new thread, so signIn returns at once and listeners are called from that
		// thread.
		new Thread() {
			public void run() {
				try {
					// 1: sign-in in progress, 2: signed in
					setState(1);
					Thread.sleep(1000);

					// Moves to 2 only if nothing changed the state during the one-second wait; any
					// other value is left as it is.
					if (connectionState == 1) {
						setState(2);
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * @see oblafen.OblafenClient#signOut()
	 */
	public void signOut() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * @see oblafen.OblafenClient#terminate()
	 */
	public void terminate() {
		ThreadManager.shutdown();
	}

	/** State of the connection */
	int connectionState = 0;

	/**
	 * @see oblafen.OblafenClient#getConnectionState()
	 */
	public int getConnectionState() {
		// Starts at 0 and changes only through setState.
		return connectionState;
	}

	/**
	 * @see oblafen.OblafenClient#getConnectionFeatureTag()
	 */
	public String getConnectionFeatureTag() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/** @see oblafen.OblafenClient#getLocalUserUri() */
	public String getLocalUserUri() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/** @see oblafen.OblafenClient#getLocalUserUris() */
	public String[] getLocalUserUris() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * @param state
	 */
	final void setState(int state) {
		connectionState = state;

		// The specific event fires before the general state change, so listeners see onSignedIn or
		// onFailure before onStateChanged for the same state. States other than 2 and 4 produce
		// only onStateChanged.
		if (state == 2) {
			// tell everyone we are connected
			fireRegistrationSuccessfulEvent();
		} else if (state == 4) {
			// tell everyone the sign-in failed
			fireRegistrationFailedEvent(403, "Wrong password");
		}

		fireStateChangedEvent(state);
	}

	/**
	 * @param state
	 */
	private void fireStateChangedEvent(int state) {
		// Iterates over an array copy, so a listener that adds or removes listeners during its
		// callback does not disturb this loop.
		Object[] listeners = getListeners();
		for (int ii = 0; ii < listeners.length; ii++) {
			OblafenClientListener l = (OblafenClientListener) listeners[ii];
			l.onStateChanged(state);
		}
	}

	private void fireRegistrationFailedEvent(int code, String reason) {
		Object[] listeners = getListeners();
		for (int ii = 0; ii < listeners.length; ii++) {
			OblafenClientListener l = (OblafenClientListener) listeners[ii];
			l.onFailure(code, reason);
		}
	}

	private void fireRegistrationSuccessfulEvent() {
		Object[] listeners = getListeners();
		for (int ii = 0; ii < listeners.length; ii++) {
			OblafenClientListener l = (OblafenClientListener) listeners[ii];
			l.onSignedIn();
		}
	}

	/**
	 * Registration order is kept and duplicates are rejected by addConnectionStateListener, so
	 * each listener is called once per event in the order it was added.
	 */
	private final ArrayList<OblafenClientListener> connListeners = new ArrayList<OblafenClientListener>(3);

	private OblafenClientListener[] getListeners() {
		// Returns a new array on each call; the fire methods depend on this copy.
		return connListeners.toArray(new OblafenClientListener[0]);
	}

	/**
	 * @see oblafen.OblafenClient#getLocalIp()
	 */
	public String getLocalIp() {
		return "127.0.0.1";
	}

	/**
	 * @see oblafen.OblafenClient#getConfig(java.lang.String)
	 */
	public String getConfig(String name) {
		return null;
	}

	/**
	 * @see oblafen.OblafenClient#setConfig(java.lang.String, java.lang.String)
	 */
	public void setConfig(String key, String value) {
	}

	public void addConnectionStateListener(OblafenClientListener listener) {
		// Uses equals through contains, so a listener equal to one already present is ignored.
		if (!connListeners.contains(listener)) {
			connListeners.add(listener);
		}
	}

	public void removeConnectionStateListener(OblafenClientListener listener) {
		connListeners.remove(listener);
	}

	/**
	 * @see oblafen.OblafenClient#notifyConnectionChanged(int)
	 */
	public void notifyConnectionChanged(int newType) {
	}

	public void resumeSignin(int nNetworkType) {
	}

	/**
	 * @see oblafen.OblafenClient#isProvisioned()
	 */
	public boolean isProvisioned() {
		return true;
	}

	/**
	 * @see oblafen.OblafenClient#formatUriFromPhoneNumber(java.lang.String)
	 */
	public String formatUriFromPhoneNumber(String phoneNumber) {
		// Wraps the number unchanged with a fixed scheme and domain, so "123" becomes a SIP URI
		// whose user part is "123".
		return "sip:" + phoneNumber + "@domain.com";
	}

	public void acceptEndUserMessage(String endUserMessageUid, String configurationData) {
	}

	public void rejectEndUserMessage(String endUserMessageUid) {
	}

	public void responseEndUserConfirmation(String endUserConfirmationRequestUid,
			int response, String errorString) {
	}

	public boolean isSignInTimingOut() {
		return false;
	}

	public void fireOmaReconfigured() {
	}

	public ClientVersion getClientVersion() {
		// A new object on each call, with only status set.
		ClientVersion c = new ClientVersion();
		c.status = "ok";
		return c;
	}

	public void resumeSigninWithoutWifi(int wifiStatusClientData) {
	}

	public void reProvisioning() {
	}

	public boolean isCoolVoiceEnabled() {
		return false;
	}

	public String getCoolVoiceDialString(String phoneNumber) {
		return null;
	}

	public boolean isWiFiCallingEnabled() {
		return isWiFiCallingEnabled;
	}

	public void setWiFiCallingEnabled(boolean enabled) {
		this.isWiFiCallingEnabled = enabled;
	}

	public void startPcapTrace() {
	}

	public void stopPcapTrace() {
	}

	public String formatToLocalPhoneNumber(String phoneNumber) {
		return phoneNumber;
	}

	public void onUserAction(int triggerId) {
	}

	public String getOmaAcsConfig(String name, String defaultValue) {
        // No configuration is stored, so every name yields the caller's default.
        return defaultValue;
	}

	public void clearProvisioningData() {
	}

	@Override
	public void refreshRegistration() {
	}

    @Override
    public void setDisplayName(String name) {
    }

    @Override
    public String getDisplayName() {
        return null;
    }
}
