package com.meldevo.oblafen.buddylist;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.contacts.BuddyListImpl;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListListener;
import oblafen.buddylist.BuddyListService;
import oblafen.buddylist.Watcher;

/**
 * The "buddylist" service: the buddies and their presence permissions, the local user's presence,
 * and the service capabilities of remote users. Presence (SUBSCRIBE/PUBLISH) and capability
 * discovery (OPTIONS) go through the native stack, which answers through the private on*
 * methods; discovered capabilities are cached here by user.
 */
public class BuddyListServiceImpl extends InternalService implements BuddyListService {


	/** The video share capability bit. */
	private static final int CAPS_VIDEO_SHARE = 16;

	private final String gameUri;

	private final BuddyListImpl buddyList = new BuddyListImpl("buddies");

	private final BuddyListImpl snList = new BuddyListImpl("snas");

	private final Hashtable<String, Integer> permissions = new Hashtable<String, Integer>();

	/** Capabilities found by discovery, by user name. */
	private final Hashtable<String, Uri> capsCache = new Hashtable<String, Uri>();

	/** Capabilities valid only while a call with that user runs (in-call services). */
	private final Hashtable<String, Integer> individualCaps = new Hashtable<String, Integer>();

	/** Network (domain) of each user whose network was discovered. */
	private final Hashtable<String, String> userNetworks = new Hashtable<String, String>();

	private final ArrayList<BuddyListListener> listeners = new ArrayList<BuddyListListener>(3);

	private final ArrayList<Watcher> watchers = new ArrayList<Watcher>();

	private Buddy myself;

	private String loginName;

	private int xdmsRequestId;

	private boolean isAvailable;

	public BuddyListServiceImpl(OblafenClientImpl client, String gameUri) {
		super(client);
		this.gameUri = gameUri;
		create(client);
	}

	private native void create(Object client);

	private synchronized native void free();

	private native void nativeSubscribe(String[] uris);

	private native void nativePublish(int presenceStatus, String note, int activity, String displayName,
			boolean geoValid, double latitude, double longitude, String place);

	/** Writes the user's permissions in the XDMS buddy list; the result comes to onXdmsOperationResult. */
	private native void nativeUpdateBuddy(int requestId, String uri, int permissions);

	private native void nativeDiscoverCaps(String uri);

	private native int nativeGetMyCaps();

	private native String[] nativeGetMyFeatureTags();

	@Override
	public String getName() {
		return "buddylist";
	}

	@Override
	public void onProvisioned() {
	}

	@Override
	public void onSignIn() {
		isAvailable = true;
		myself = null;
		fireOnBuddyListUpdated();
	}

	@Override
	public void onSignOut() {
		isAvailable = false;
	}

	@Override
	public void terminate() {
		synchronized (listeners) {
			listeners.clear();
		}
		free();
	}

	// ------------------------------------------------------------------ listeners

	@Override
	public void addBuddyListListener(BuddyListListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	@Override
	public void removeBuddyListListener(BuddyListListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	private BuddyListListener[] getListeners() {
		synchronized (listeners) {
			return listeners.toArray(new BuddyListListener[listeners.size()]);
		}
	}

	public void fireOnBuddyListUpdated() {
		for (BuddyListListener l : getListeners()) {
			try {
				l.onBuddyListUpdated();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public void fireBuddiesChangedEvent(Buddy[] buddies) {
		for (BuddyListListener l : getListeners()) {
			try {
				l.onBuddiesChanged(buddies);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public void fireOnGotPresenceFromHardstate() {
		for (BuddyListListener l : getListeners()) {
			try {
				l.onGotPresenceFromHardstate();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public void fireOnConfigurationChangedEvent() {
		for (BuddyListListener l : getListeners()) {
			try {
				l.onConfigurationChanged();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/** The local user's capabilities changed (registration state or configuration). */
	public void fireOnMyselfCapsChanged() {
		Uri myself = getMyselfUri();
		fireServiceCapsUpdated(true, myself, myself.serviceCaps);
	}

	/** Listeners get the new capabilities on uri and the previous ones in oldCaps. */
	private void fireServiceCapsUpdated(boolean isMyself, Uri uri, int oldCaps) {
		for (BuddyListListener l : getListeners()) {
			try {
				l.onServiceCapsUpdated(isMyself, uri, oldCaps);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	// ------------------------------------------------------------------ buddies

	@Override
	public void setMyselfInfo(String username, String loginCredential) {
		this.loginName = username;
	}

	@Override
	public BuddyList getBuddyList() {
		return buddyList;
	}

	@Override
	public boolean isBuddyListAvailable() {
		return isAvailable;
	}

	@Override
	public String getBuddyListFailureReason() {
		return isAvailable ? null : "not signed in";
	}

	@Override
	public Buddy addBuddy(int group, String uri, String displayName, int permissions) {
		Buddy buddy = buddyList.getBuddy(uri);
		if (buddy == null) {
			buddy = new Buddy(uri);
			buddy.setUri(uri);
			buddyList.addBuddy(buddy);
		}
		if (displayName != null) {
			buddy.setDisplayName(displayName);
		}
		this.permissions.put(uri, permissions);
		nativeUpdateBuddy(group, uri, permissions);
		if (Buddy.hasPresence(permissions) && oblafenClient.getConnectionState() == 2) {
			nativeSubscribe(new String[] { uri });
		}
		return buddy;
	}

	@Override
	public void removeBuddy(Buddy buddy) {
		if (buddy != null) {
			buddyList.removeBuddy(buddy);
			if (buddy.getUri() != null) {
				permissions.remove(buddy.getUri());
				// A removal comes with no request id (0); the permission goes back to none (1).
				nativeUpdateBuddy(0, buddy.getUri(), 1);
			}
		}
	}

	@Override
	public Buddy getBuddyInfo(String uri) {
		return getBuddy(uri, false, false);
	}

	@Override
	public synchronized Buddy getMyself() {
		if (myself == null) {
			String uri = oblafenClient.getLocalUserUri();
			myself = new Buddy(uri);
			myself.setUri(uri);
			myself.setDisplayName(oblafenClient.getDisplayName());
		}
		return myself;
	}

	@Override
	public Uri getMyselfUri() {
		Uri uri = new Uri(oblafenClient.getLocalUserUri(), oblafenClient.getDisplayName());
		uri.serviceCaps = nativeGetMyCaps();
		uri.otherCaps = nativeGetMyFeatureTags();
		uri.serviceCapsTimestamp = System.currentTimeMillis();
		return uri;
	}

	@Override
	public Buddy getBuddy(String uri, boolean isChat, boolean createIfDoesntExist) {
		if (uri == null) {
			return null;
		}
		if (oblafenClient.isLocalUserUri(uri)) {
			return getMyself();
		}
		Buddy buddy = buddyList.getBuddy(uri);
		if (buddy == null && createIfDoesntExist) {
			buddy = new Buddy(uri);
			buddy.setUri(uri);
		}
		return buddy;
	}

	@Override
	public void resetBuddies() {
		buddyList.clear();
		permissions.clear();
		fireOnBuddyListUpdated();
	}

	@Override
	public int getBuddyPermissions(String identity) {
		Integer p = permissions.get(identity);
		return p == null ? 1 : p.intValue();
	}

	@Override
	public void setBuddyPermissions(String uri, int permission) {
		permissions.put(uri, permission);
		if (Buddy.hasPresence(permission) && oblafenClient.getConnectionState() == 2) {
			nativeSubscribe(new String[] { uri });
		}
	}

	@Override
	public String[] getBuddiesWithPermissions(int action) {
		ArrayList<String> result = new ArrayList<String>();
		for (Map.Entry<String, Integer> e : permissions.entrySet()) {
			if (e.getValue().intValue() == action) {
				result.add(e.getKey());
			}
		}
		return result.toArray(new String[result.size()]);
	}

	@Override
	public Map getSocialNetworkIdentities(String uid) {
		Buddy buddy = buddyList.getBuddy(uid);
		return buddy == null ? null : buddy.socialNetworks;
	}

	@Override
	public String[] getUidsWithCaps(int serviceCaps) {
		ArrayList<String> result = new ArrayList<String>();
		for (Buddy buddy : buddyList.getBuddies()) {
			Uri cached = buddy.getUri() == null ? null : capsCache.get(key(buddy.getUri()));
			if (cached != null && cached.hasServiceCap(serviceCaps)) {
				result.add(buddy.getUID());
			}
		}
		// the address book contacts whose numbers were discovered with the caps
		for (Uri cached : new ArrayList<Uri>(capsCache.values())) {
			if (cached.hasServiceCap(serviceCaps)) {
				String uid = com.meldevo.portal.controllers.ContactHelper.findContactUid(
						oblafenClient.getContext().getContentResolver(), cached);
				if (uid != null && !result.contains(uid)) {
					result.add(uid);
				}
			}
		}
		return result.toArray(new String[result.size()]);
	}

	// ------------------------------------------------------------------ presence

	/** Subscribes to the presence of every buddy who shares it. */
	@Override
	public void subscribeToContacts(boolean sms) {
		ArrayList<String> uris = new ArrayList<String>();
		for (Buddy buddy : buddyList.getBuddies()) {
			String uri = buddy.getUri();
			if (uri != null && Buddy.hasPresence(getBuddyPermissions(uri))) {
				uris.add(uri);
			}
		}
		if (!uris.isEmpty()) {
			nativeSubscribe(uris.toArray(new String[uris.size()]));
		}
	}

	@Override
	public void subscribeExplicitly(String identity) {
		nativeSubscribe(new String[] { identity });
	}

	@Override
	public void subscribeToPollList() {
		subscribeToContacts(false);
	}

	@Override
	public void publishMyPresence() {
		Buddy me = getMyself();
		nativePublish(me.presenceStatus, me.tagLine, me.activity, me.presenceDisplayName,
				me.geoValid, me.latitude, me.longitude, me.placeType);
	}

	@Override
	public void publishMyPresence(int presenceStatus, String personalMsg, int activity) {
		Buddy me = getMyself();
		me.presenceStatus = presenceStatus;
		me.tagLine = personalMsg;
		me.activity = activity;
		me.timestamp = System.currentTimeMillis();
		publishMyPresence();
		fireBuddiesChangedEvent(new Buddy[] { me });
	}

	@Override
	public void setPresenceDisplayName(String displayName) {
		getMyself().presenceDisplayName = displayName;
		publishMyPresence();
	}

	@Override
	public void setUserIdle(boolean screenOff, long idleElapsed) {
		getMyself().idleSince = screenOff ? System.currentTimeMillis() - idleElapsed : 0;
	}

	@Override
	public void startHyperAvailability() {
		publishMyPresence();
	}

	@Override
	public void notifyActivityStarted(int appident, String extra) {
		getMyself().activity = appident;
		publishMyPresence();
	}

	@Override
	public void notifyActivityStopped(int appident, String extra) {
		if (getMyself().activity == appident) {
			getMyself().activity = 0;
			publishMyPresence();
		}
	}

	@Override
	public void publishVolteSetting(String setting) {
		oblafenClient.setConfig("VOLTE_PUBLICATION_SETTING", setting);
		publishMyPresence();
	}

	@Override
	public synchronized Watcher[] getWatcherList() {
		return watchers.toArray(new Watcher[watchers.size()]);
	}

	// ------------------------------------------------------------------ capabilities

	private static String key(String uri) {
		String user = new Uri(uri).getUsername();
		return user == null ? uri : user;
	}

	@Override
	public void discoverServiceCaps(Uri uri) {
		if (uri != null && uri.getUri() != null) {
			nativeDiscoverCaps(uri.getUri());
		}
	}

	@Override
	public void discoverServiceCaps(Uri uri, String rid) {
		discoverServiceCaps(uri);
	}

	@Override
	public void discoverServiceCapsWithUid(Uri uri, String uid) {
		if (uri != null) {
			uri.buddyUID = uid;
		}
		discoverServiceCaps(uri);
	}

	@Override
	public void discoverServiceCapsWithMethod(Uri uri, String method) {
		discoverServiceCaps(uri);
	}

	public void discoverServiceCapsForMMTelCall(String uri) {
		if (uri != null) {
			discoverServiceCaps(new Uri(uri));
		}
	}

	@Override
	public Uri getCachedUri(String id) {
		if (id == null) {
			return null;
		}
		Uri cached = capsCache.get(key(id));
		return cached == null ? null : withIndividualCaps(cached);
	}

	/** A copy of the cached entry with its feature tags (Uri.copy drops them) and in-call caps. */
	private Uri withIndividualCaps(Uri cached) {
		Uri uri = cached.copy();
		uri.otherCaps = cached.otherCaps;
		Integer extra = individualCaps.get(key(uri.getUri()));
		if (extra != null) {
			uri.serviceCaps |= extra.intValue();
		}
		return uri;
	}

	@Override
	public void setIndividualCaps(String identity, int validCaps, int capsMask) {
		if (validCaps == 0) {
			individualCaps.remove(key(identity));
		} else {
			individualCaps.put(key(identity), validCaps);
		}
	}

	@Override
	public void loadServiceCaps(Uri uri) {
		Uri cached = getCachedUri(uri.getUri());
		if (cached != null) {
			uri.serviceCaps = cached.serviceCaps;
			uri.serviceCapsTimestamp = cached.serviceCapsTimestamp;
			uri.otherCaps = cached.otherCaps;
		}
	}

	@Override
	public Uri[] getCapableUris(int capMask) {
		ArrayList<Uri> result = new ArrayList<Uri>();
		for (Iterator<Uri> it = capsCache.values().iterator(); it.hasNext();) {
			Uri uri = withIndividualCaps(it.next());
			if (uri.hasServiceCap(capMask)) {
				// the address book contact whose number was discovered, as getUidsWithCaps finds it
				uri.buddyUID = com.meldevo.portal.controllers.ContactHelper.findContactUid(
						oblafenClient.getContext().getContentResolver(), uri);
				result.add(uri);
			}
		}
		return result.toArray(new Uri[result.size()]);
	}

	@Override
	public Uri[] getCapabilities(Uri[] uris) {
		Uri[] result = new Uri[uris.length];
		for (int i = 0; i < uris.length; i++) {
			result[i] = uris[i].copy();
			loadServiceCaps(result[i]);
		}
		return result;
	}

	@Override
	public int getMyVideoCaps() {
		// Bit 0: the user can send a video share, bit 1: receive one.
		return (nativeGetMyCaps() & CAPS_VIDEO_SHARE) != 0 ? 0x3 : 0;
	}

	@Override
	public void clearBuddyCaps(String username) {
		if (username != null) {
			capsCache.remove(key(username));
			individualCaps.remove(key(username));
		}
	}

	/**
	 * The number of the ongoing circuit-switched call; none is known to this service.
	 */
	public String getCsCallUri() {
		return null;
	}

	@Override
	public void discoverUserNetwork(Uri uri) {
		discoverServiceCaps(uri);
	}

	@Override
	public boolean hasDiscoveryUserNetworkResult(Uri uri) {
		return userNetworks.containsKey(key(uri.getUri()));
	}

	@Override
	public boolean isSameNetwork(Uri uri) {
		String network = userNetworks.get(key(uri.getUri()));
		return network != null && network.equalsIgnoreCase(oblafenClient.getDomain());
	}

	@Override
	public String getMccForUri(Uri uri) {
		return null;
	}

	@Override
	public int getNewXdmsRequestId() {
		return ++xdmsRequestId;
	}

	// ------------------------------------------------------------------ social networks

	@Override
	public int postSNCommand(String command) {
		return -1;
	}

	@Override
	public int postSNFile(String serverIdentity, String filepath) {
		return -1;
	}

	@Override
	public void requestSNContactList() {
		for (BuddyListListener l : getListeners()) {
			try {
				l.onRequestSNContactListFailed();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void submitSNContactList(BuddyList list) {
		for (BuddyListListener l : getListeners()) {
			try {
				l.onSubmitSNContactList(false);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public BuddyList getSnasList() {
		return snList;
	}

	// ------------------------------------------------------------------ called by the stack

	/**
	 * The answer to a capability discovery: 0 when the user has no RCS client; featureTags are the
	 * other tags its client announces (e.g. the call composer's), or null.
	 */
	private void onServiceCapsDiscovered(String uri, String displayName, int serviceCaps, String domain, String[] featureTags) {
		Log.logDebug("BuddyListServiceImpl: onServiceCapsDiscovered: uri=", uri, ", caps=", serviceCaps);
		Uri before = getCachedUri(uri);
		Uri cached = new Uri(uri, displayName);
		cached.serviceCaps = serviceCaps;
		cached.otherCaps = featureTags;
		cached.serviceCapsTimestamp = System.currentTimeMillis();
		capsCache.put(key(uri), cached);
		if (domain != null) {
			userNetworks.put(key(uri), domain);
		}
		fireServiceCapsUpdated(false, withIndividualCaps(cached), before == null ? 0 : before.serviceCaps);
	}

	/** A presence notification for a subscribed user. */
	private void onPresenceNotify(String uri, int presenceStatus, String note, int activity, String rlmiState) {
		Buddy buddy = buddyList.getBuddy(uri);
		if (buddy == null) {
			return;
		}
		buddy.presenceStatus = presenceStatus;
		buddy.tagLine = note;
		buddy.activity = activity;
		buddy.rlmiState = rlmiState;
		buddy.timestamp = System.currentTimeMillis();
		fireBuddiesChangedEvent(new Buddy[] { buddy });
	}

	/**
	 * The engine changed a buddy of the XDMS buddy list, where the user's block list stands too: a
	 * blocked URI with permission 3, an unblocked one with none (1).
	 */
	private void onBuddyUpdated(String uri, int permissions) {
		Buddy buddy = buddyList.getBuddy(uri);
		if (buddy == null) {
			buddy = new Buddy(uri);
			buddy.setUri(uri);
			buddyList.addBuddy(buddy);
		}
		this.permissions.put(uri, permissions);
		fireOnBuddyListUpdated();
		fireBuddiesChangedEvent(new Buddy[] { buddy });
	}

	/** The XDMS server's answer to the buddy list change sent with requestId. */
	private void onXdmsOperationResult(int requestId, boolean success) {
		for (BuddyListListener l : getListeners()) {
			try {
				l.onXdmsOperationResult(requestId, success);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/** A user asks to watch the local user's presence. */
	private synchronized void onWatcherRequest(String uri, String displayName) {
		watchers.add(new Watcher(uri, displayName, Watcher.STATE_PENDING));
		Watcher[] current = watchers.toArray(new Watcher[watchers.size()]);
		for (BuddyListListener l : getListeners()) {
			try {
				l.onWatcherUpdate(current);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
