/*
 * Links native address-book contacts to presence buddies and keeps them in step, with the buddy
 * list, avatar and CAB services and native methods reached through JNI. A Hashtable cache maps
 * native contact UIDs to buddy URIs: it is rebuilt in full at sign-in and when the address book's
 * URI list loads, and changed one entry at a time when presence is shared, removed or accepted.
 * Downloaded avatars are written into native contacts only when their eTag differs. Address-book
 * sync requests are merged into one pending TimerTask and spaced at least ten seconds apart.
 * onInit must run before the other callbacks, because it resolves the peer services they use.
 */
package com.meldevo.oblafen.contacts;

import android.content.Context;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.avatars.AvatarServiceImpl;
import com.meldevo.oblafen.avatars.AvatarServiceListenerInternal;
import com.meldevo.oblafen.buddylist.BuddyListServiceImpl;
import com.meldevo.oblafen.cab.CabServiceImpl;
import com.meldevo.sync.AddressbookUtil;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;
import com.meldevo.utils.TaskScheduler;
import com.meldevo.utils.scheduling.ThreadManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListListener;
import oblafen.buddylist.Watcher;
import oblafen.config.AppSettings;
import oblafen.presence.PresenceListener;
import oblafen.presence.PresenceService;
import oblafen.vcard.VCard;

/**
 * Implementation of the JNI interface to the Contact Management Service and Presence
 * Indications
 */
public class ContactManagementServiceImpl extends InternalService implements 
		AvatarServiceListenerInternal, NativeAddressBookHandlerImpl.NativeAddressBookListener, BuddyListListener, PresenceService {

	/**
	 * Permission value given to a buddy on accepting an invitation, for both new and existing
	 * buddies.
	 */
	private static final int PRESENCE_PERMISSION_DEFAULT = 2;

	/**
	 * Handles Native Address Book events
	 */
	private final NativeAddressBookHandlerImpl nativeHandler;
	
	/** Buddy List Service */
	private BuddyListServiceImpl buddyListService;
	
	/** CAB Service */
	CabServiceImpl cabService;
	
	/** Avatar Service */
	private AvatarServiceImpl avatarService;

	/** If set to true, then buddies not found in the address book will be removed */
	private boolean removeBuddyIfAbsentFromAddressbook;
	
	/** list of presence event listeners */
	private final ArrayList listeners = new ArrayList(3);
	/**
	 * Cache from native contact UID to buddy URI. One URI may be reached from several UIDs, and
	 * each UID keeps only the last URI put for it.
	 */
	private final Hashtable uidToUriMap = new Hashtable();
	
	/**
	 * Set when a sync task finishes. triggerSyncAdapterUpdate uses it to decide between syncing at
	 * once and waiting.
	 */
	private long lastSyncTs;
	/**
	 * The pending sync task, or null when none is pending. It is read and written only under this
	 * object's lock.
	 */
	private TriggerStartSyncEventTask triggerSyncTask;
	/** Sync activation delay. Minimal time delay between two consecutive syncs */
	private static final long SERVICE_CAP_SYNC_DELAY = 10 * 1000;
	private static final long DISCOVERY_REQUEST_INTERAL = 500;
	/**
	 * Set on every address-book modification. getLastContactDbUpdateTs exposes it.
	 */
	private long lastContactDbChangeTs;
		
	public ContactManagementServiceImpl(OblafenClientImpl owner) {
		super(owner);
		
		// The handler is owned by the client. Registering here means address-book events reach
		// this service from construction onward.
		nativeHandler = owner.getNativeAddressBookHandler();
		nativeHandler.setListener(this);
	}
	
	/**
	 * Name of the service
	 */
	@Override
	public String getName() {
		return "ContactManagementService";
	}

	@Override
	public void onInit(OblafenClientImpl owner) {
		
		// The peer services are looked up by name and cast to their implementation types. Sign-in
		// and the avatar and sync callbacks depend on these fields being set.
		buddyListService = (BuddyListServiceImpl)owner.getService("buddylist");
		buddyListService.addBuddyListListener(this);
		
		avatarService = (AvatarServiceImpl)owner.getService("avatar");
		avatarService.setListener(this);
		
		cabService = (CabServiceImpl)owner.getService("cab");
		
		// The native side is initialised last, after every listener registration above.
		nativeInitService(nativeHandler, owner);
	}

	@Override
	public void onProvisioned() {
	}

	@Override
	public void onSignIn() {
		// on sign in complete, the addressbook may contain new entries added manually from UI or by
		// sync events. So always map presence information to the contacts.
		mapPresenceInfoToContacts();
		// Periodic discovery starts only after the mapping has been rebuilt.
		startPeriodicDiscovery(oblafenClient);
	}

	@Override
	public void onSignOut() {
		stopPeriodicDiscovery(oblafenClient);
		// This takes the same lock as triggerSyncAdapterUpdate, so a task cannot be scheduled
		// while another is being cancelled.
		synchronized(this) {
			if(triggerSyncTask != null) {
				triggerSyncTask.cancel();
				triggerSyncTask = null;
			}
		}
	}

	@Override
	public void terminate() {
		stopPeriodicDiscovery(oblafenClient);
	}

	/**
	 * Maps the passed URI to its native contact UID, or returns NULL if URI can't be linked to any
	 * known contact
	 */
	@Override
	public String getContactUID(String uri) {
		// For a phone-number URI, lookup by its username is tried first. A null result falls back
		// to lookup by the full SIP URI, which also covers non-phone URIs.
		String uid = null;
		Uri contactUri = new Uri(uri);
		if(contactUri.isPhoneNumber()) {
			uid = nativeHandler.getBuddyByPhoneNumber(contactUri.getUsername());
		}
		
		return (uid != null)?uid:nativeHandler.getBuddyBySipUri(uri);
	}

	@Override
	public void sharePresence(int listIndex, String contactUID, String uri, String nickname, int defaultPrivacy) throws OblafenException {
		
		// A null URI throws error code 10 before the cache or the buddy list is touched.
		Log.logDebug("ContactManagementServiceImpl: sharePresence: Start: defaultPrivacy=", defaultPrivacy);
		
		// check if the buddy has any sip uri
		if(uri == null) {
			throw new OblafenException(10, "Buddy has no SIP URI that could be found");
		}
		
		// update the cache
		uidToUriMap.put(contactUID, uri);
		
		/* add buddy to the buddy list */
		Log.logDebug("ContactManagementServiceImpl: sharePresence: add buddy");
		buddyListService.addBuddy(listIndex, uri, nickname, defaultPrivacy);
		
		Log.logDebug("ContactManagementServiceImpl: sharePresence: Done");
	}

	/**
	 * Removes every UID that maps to the given URI, not just the first. Removal goes through the
	 * key-set iterator, so the entry leaves the Hashtable itself. Any exception is printed and
	 * swallowed, and the remaining entries are then left unchecked.
	 */
	public void removeCachedMapping(String uri) {
		try {
			Set keys = uidToUriMap.keySet();
			Iterator i = keys.iterator();
			while(i.hasNext()) {
				String uid = (String)i.next();
				String mappedUri = (String)uidToUriMap.get(uid);
				if(uri.equals(mappedUri)) {
					i.remove();
					Log.log("ContactManagementServiceImpl: removeCachedMapping: uri=", uri, ", uid=", uid);
				}
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void removePresence(String contactUID, String uri) {
		// An unknown URI returns early and leaves the cache entry for contactUID in place.
		Log.logDebug("ContactManagementServiceImpl: removePresence: uri=", uri);
		
		Buddy buddy = buddyListService.getBuddy(uri, false, false);
		if(buddy == null) {
			Log.logDebug("ContactManagementServiceImpl: removePresence: uri not found, ignoring");
			Log.logDebug("ContactManagementServiceImpl: removePresence: Done");
			return;
		}

		/* Remove buddy from the buddy list */
		Log.logDebug("ContactManagementServiceImpl: removePresence: removeBuddy: start");
		buddyListService.removeBuddy(buddy);
		Log.logDebug("ContactManagementServiceImpl: removePresence: removeBuddy: end");
		
		// update the cache
		uidToUriMap.remove(contactUID);
		
		/* Reset the presence information of the buddy */
		buddy.presenceStatus = 0;
		// The removed Buddy object still lives in listeners' hands, so its presence fields are
		// cleared before the events fire. Those events then show the contact with no presence.
		buddy.tagLine = "";
		buddy.presenceDisplayName = null;
		buddy.idleSince = -1;
		buddy.latitude = 0;
		buddy.longitude = 0;
		buddy.placeType = null;
		buddy.geoValid = false;
		buddy.homepageURL = null;
		
		buddyListService.fireOnBuddyListUpdated();
		
		buddyListService.fireBuddiesChangedEvent( new Buddy[]{ buddy } );
		
		Log.logDebug("ContactManagementServiceImpl: removePresence: Done");
	}
	
	/**
	 * Caches every native contact matching the buddy's URI against that URI and returns the same
	 * buddy unchanged. The updateCache flag is not read.
	 */
	public Buddy getImsBuddyAndUpdate(Buddy buddy, boolean updateCache) {
		
		ArrayList uidList = getNativeBuddyByUri(buddy.getUri());		
		
		for(Iterator it = uidList.iterator(); it.hasNext();) {
			Buddy uid = (Buddy)it.next();
			if(uid != null) {
				Log.logDebug("ContactManagementServiceImpl: getImsBuddyAndUpdate: add UID to SIP URI mapping ",
						uid.getUID(), " -> ", buddy.getUri());
				uidToUriMap.put(uid.getUID(), buddy.getUri());
			}
		}
		
		return buddy;
	}
	
	/** 
	 * Returns true if eTag has changed.<br>
	 * This method supports a list of remote etags; the eTag counts as unchanged
	 * only if all of them equal the local one
	 * @param localEtag local eTag
	 * @param remoteEtags remote eTag candidates
	 */
	private boolean isEtagDifferent(String localEtag, String[] remoteEtags) {
		// An empty remote array counts as "no remote eTags". For example, local null with remote
		// {} returns false, while local "a" with remote {} returns true.
		if(remoteEtags != null && remoteEtags.length == 0) {
			remoteEtags = null;
		}
		
		if(localEtag == null) {
			if(remoteEtags == null) {
				return false;
			}
			return true;
		}
		
		if(remoteEtags == null) {
			return true;
		}
		
		// Any single mismatch counts as changed. For example, local "a" with remote {"a","b"}
		// returns true, and only {"a","a"} returns false.
		for(String remoteEtag : remoteEtags) {
			if(!localEtag.equals(remoteEtag)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Any Throwable from the native handler is printed, and the method then returns null rather
	 * than an empty list.
	 */
	public ArrayList getBuddyBySipUri(String sipUri) {
		ArrayList buddyList = null;
		
		try {
			buddyList = nativeHandler.getBuddiesBySipUri(sipUri);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return buddyList;
	}
	
	private ArrayList getBuddyByPhoneNumber(String phoneNumber) {
		ArrayList buddyList = null;
		
		try {
			buddyList = nativeHandler.getBuddiesByPhoneNumber(phoneNumber);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return buddyList;
	}

	@Override
	public int isPollingContacts() {
		// Returns 0 when the native query throws.
		int result = 0;
		try {
			result = nativeHandler.isPollingContacts();
			Log.logDebug("ContactManagementServiceImpl: isPollingContacts: ", result);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return result; 
	}

	@Override
	public void convertImsBuddyToNative(String uid, String uri) {
		// Maps the UID first. If the buddy already has an avatar URL, the locally stored avatar
		// file is then pushed into the native contact through the normal download path.
		uidToUriMap.put(uid, uri);
		
		Buddy buddy = buddyListService.getBuddy(uri, false, false);
		if (buddy.avatarURL != null) {
			onAvatarDownloaded(uri, avatarService.getAvatarPath(uri), buddy.avatarETag);
		}
	}

	@Override
	public void acceptPresenceInvitation(int contactGroupIndex, String contactUID, Watcher watcher, String buddyName) {
		Buddy oldBuddy = buddyListService.getBuddy(watcher.uri, false, false);
		
		Log.logDebug("ContactManagementServiceImpl: acceptPresenceInvitation: uri=", watcher.uri, ", existingBuddy=", (oldBuddy != null));
		
		// The UID is mapped whether the buddy is new or existing. An existing buddy only has its
		// permission changed, so its nickname and group are kept.
		uidToUriMap.put(contactUID, watcher.uri);
		
		if(oldBuddy == null) {
			buddyListService.addBuddy(contactGroupIndex, watcher.uri, buddyName, PRESENCE_PERMISSION_DEFAULT);
		}
		else {
			buddyListService.setBuddyPermissions(watcher.uri, PRESENCE_PERMISSION_DEFAULT);
		}
	}

	@Override
	public void rejectPresenceInvitation(Watcher watcher) {
		buddyListService.setBuddyPermissions(watcher.uri, 3);
	}
	
	/**
	 * Phone-number URIs are matched by username. When that gives null or an empty list, the lookup
	 * uses the parsed URI's string form.
	 */
	private ArrayList getNativeUIDByUri(String uri) {
		ArrayList nativeUIDs = null;
		
		Uri sipUri = new Uri(uri);
		if(sipUri.isPhoneNumber()) {
			nativeUIDs = getBuddyByPhoneNumber(sipUri.getUsername());
			Log.logDebug("ContactManagementServiceImpl: getNativeBuddyByUri: found by phone number: ", (nativeUIDs != null));
		}
		if(nativeUIDs == null || (nativeUIDs != null && nativeUIDs.size() == 0)) {
			nativeUIDs = getBuddyBySipUri(sipUri.getUri());
			Log.logDebug("ContactManagementServiceImpl: getNativeBuddyByUri: found by sip: ", (nativeUIDs != null));
		}
		
		return nativeUIDs;
	}
	
	/**
	 * Returns an empty list, never null, when nothing matches. Each loaded contact has its URI set
	 * to the buddy URI passed in, so later code can link it back to the presence buddy.
	 */
	private ArrayList getNativeBuddyByUri(String uri) {
		
		ArrayList nativeUIDs = getNativeUIDByUri(uri);
		
		ArrayList buddies = new ArrayList();
		
		if(nativeUIDs != null && nativeUIDs.size() > 0) {
			for (Iterator it = nativeUIDs.iterator(); it.hasNext(); ) {
				String uid = (String)it.next();
				Buddy tmpBuddy = nativeHandler.loadBuddy(uid);
				tmpBuddy.setUri(uri);
				buddies.add(tmpBuddy);
			}
		}
		return buddies;
	}


	// ------------------------------------------------------
	//  AvatarServiceListener
	// ------------------------------------------------------

	@Override
	public void onAvatarDownloaded(String remoteUri, String localPath, String eTag) {
		
		// Several native contacts may share the remote URI, and each one is updated on its own.
		ArrayList buddyList = getNativeBuddyByUri(remoteUri);
		
		for(Iterator it = buddyList.iterator(); it.hasNext();) {
			Buddy buddy = (Buddy)it.next();
			if (buddy == null) {
				continue;
			}
			// Only native contacts are updated. Other entries are skipped without any event.
			if (!buddy.isNative()) {
				continue;
			}
			try {
				// The contact's stored avatar eTags are compared with the downloaded one. Only a
				// difference leads to a write and to events.
				boolean hasChanged = isEtagDifferent(eTag, nativeHandler.getAvatarEtag(buddy));
				
				Log.logDebug("ContactManagementServiceImpl: onAvatarDownloaded: uri=", remoteUri, ", hasChanged=", hasChanged);				
				
				if(hasChanged) {
					byte[] avatarRaw = avatarService.getImsAvatar(remoteUri);
					
					if(avatarRaw == null) {
						Log.logDebug("ContactManagementServiceImpl: onAvatarDownloaded: avatar is null");
					}
					else {
						nativeHandler.udpdateAvatar(buddy, avatarRaw, eTag);
					}
					// The events fire even when no raw avatar was available to write.
					fireAvatarChangedEvent(buddy.getUID());
					buddyListService.fireBuddiesChangedEvent( new Buddy[]{ buddy });
				}					
			} catch (Exception e) {
				// A failure on one contact is printed and the loop goes on to the next.
				e.printStackTrace();
			}
		}
		
		Log.logDebug("ContactManagementServiceImpl: onAvatarDownloaded: done");
	}
	
	@Override
	public void onAvatarDownloadFailed(String remoteUri, int errorCode) {
	}
	
	private void fireAvatarChangedEvent(String contactUID) {
		PresenceListener[]	ll = getListeners();
		
		for(int i=0; i<ll.length; i++) {
			try {
				ll[i].onAvatarUpdated(contactUID);
			}
			catch(Throwable ex) {
				ex.printStackTrace();
			}
		}
	}

	// ------------------------------------------------------
	//  Methods related to Our VCARD implementation
	// ------------------------------------------------------
	
	/**
	 * Returns the filename of the VCARD for this user
	 */
	private String getMyVCardFilename() {
		// Each local user has their own file, named from the lowercased username of the local user
		// URI.
		return "vcard_" + new Uri(oblafenClient.getLocalUserUri()).getUsername().toLowerCase() + ".txt";
	}

	@Override
	public VCard getMyVCard() throws IOException {
		VCard card;
		
		String vcardName = getMyVCardFilename();
		
		if(oblafenClient.getContext().getFileStreamPath(vcardName).exists()) {
			// we got something already, open it!
			FileInputStream fis = oblafenClient.getContext().openFileInput(vcardName);
			try {
				// available() only sizes the buffer's first capacity. When it reports 0, the
				// buffer starts at 5 KB.
				int avail = fis.available();
				ByteArrayOutputStream bos;
				
				if(avail > 0) {
					bos = new ByteArrayOutputStream(avail);
				}
				else {
					bos = new ByteArrayOutputStream(5*1024);
				}
				
				byte[] chunk = new byte[5 * 1024];
				int l = 0;
				// read the file content into our vcard
				while(l > -1) {
					l = fis.read(chunk, 0, chunk.length);
					if(l > 0) {
						bos.write(chunk, 0, l);
					}
				}
				
				// The bytes are decoded with the platform default charset. updateMyVCard encodes
				// with the same default.
				card = VCard.parse(new String(bos.toByteArray()));
			}
			finally {
				if(fis != null) {
					fis.close();
				}
			}
		}
		else {
			// With no saved file, a fresh card holding only X-IMPU is returned. It is not written
			// to disk until updateMyVCard is called.
			card = new VCard();
			card.setValue("X-IMPU", oblafenClient.getLocalUserUri());
		}
		return card;
	}

	
	@Override
	public void updateMyVCard(VCard card) throws IOException {
		String vcardName = getMyVCardFilename();
		// MODE_PRIVATE replaces any earlier file content.
		FileOutputStream fos = oblafenClient.getContext().openFileOutput(vcardName, Context.MODE_PRIVATE);
		try {
			fos.write(card.toString().getBytes());
			fos.flush();	
		}
		finally {
			fos.close();
		}
	}
	
	@Override
	public Buddy getPresenceInfoByUID(String contactUID) {
		Buddy buddy = null;
		// The lookup goes only through the cache. An unmapped UID, or a URI no longer in the buddy
		// list, returns null.
		String uri = (String)uidToUriMap.get(contactUID);
		
		if(uri != null) {
			buddy = buddyListService.getBuddyList().getBuddy(uri);
		}
		
		Log.logDebug("ContactManagementServiceImpl: getPresenceInfoByUID: uid=", contactUID,
				", uri=", uri, ", hasPres=", (buddy != null));
	
		return buddy;
	}
	
	@Override
	public synchronized void addListener(PresenceListener listener) {
		// A duplicate registration is ignored, so each listener receives an event at most once.
		if(!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(PresenceListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * A snapshot array lets the fire methods call listeners outside the lock, while callbacks add
	 * or remove listeners.
	 */
	private synchronized PresenceListener[] getListeners() {
		return (PresenceListener[])listeners.toArray(new PresenceListener[listeners.size()]);
	}

	// ------------------------------------------------------
	//  Buddy list sync
	// ------------------------------------------------------
	
	private void mapPresenceInfoToContacts() {
		
		long nstart = System.currentTimeMillis();
		
		// The map is cleared and then rebuilt from the buddy list. Contacts deleted since the last
		// rebuild therefore lose their mapping.
		uidToUriMap.clear();
		BuddyList bl = buddyListService.getBuddyList();
		Buddy[] uris = bl.getBuddies();
		for(int i=0; i < uris.length; i++) {
			String uri = uris[i].getUri();
			
			ArrayList contacts = getNativeUIDByUri(uri);
			// A buddy with no matching native contact is skipped and stays unmapped.
			if(contacts == null) {
				continue;
			}
			
			// remap the uri
			for(Iterator it = contacts.iterator(); it.hasNext();) {
				String uid = (String)it.next();
				if(uid != null) {
					Log.logDebug("ContactManagementServiceImpl: mapPresenceInfoToContacts: binding ", uri, " to uid: ", uid);
					uidToUriMap.put(uid, uri);
				}
			}
		}
		
		long nend = System.currentTimeMillis();
		
		Log.logDebug("ContactManagementServiceImpl: mapPresenceInfoToContacts: size=", uidToUriMap.size(),
				", duration=", (nend - nstart));
	}
	
	/**
	 * Runs one address-book sync request on the scheduler thread.
	 */
	class TriggerStartSyncEventTask extends TimerTask {

		@Override
		public void run() {
			try {
				Log.logDebug("ContactManagementServiceImpl: TriggerStartSyncEventTask: connectionState=", oblafenClient.getConnectionState());
				
				fireOnPerformAddressBookSync();
				
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				// Runs even when a listener throws. That clears the pending task, so later
				// triggers can schedule again.
				onSyncComplete();
			}
		}
	}
	
	final synchronized void onSyncComplete() {
		Log.logDebug("ContactManagementServiceImpl: onSyncComplete");
		// Clearing the task here is what lets triggerSyncAdapterUpdate accept a new request.
		triggerSyncTask = null;
		lastSyncTs = System.currentTimeMillis();
	}

	/**
	 * Notifies the listeners that an address book sync should be performed
	 */
	final void fireOnPerformAddressBookSync() {
		
		PresenceListener[]	ll = getListeners();
		
		for(int i=0; i<ll.length; i++) {
			try {
				// A listener that throws is printed and skipped, and the listeners after it are
				// still notified.
				ll[i].onPerformAddressBookSync();
			}
			catch(Throwable ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * To be called when remote service capabilities (CAPS) has been
	 * updated for some contacts. If they changed, a sync is triggered
	 * and the contact's capabilities are updated in the address book
	 */
	@Override
	public synchronized void onServiceCapsUpdated(boolean success, Uri uri, int lastServiceCaps) {
		if(uri != null) {
			// Only a change in capabilities triggers a sync and a native capability update. An
			// unchanged value or a null URI does nothing.
			if(uri.serviceCaps != lastServiceCaps) {
				triggerSyncAdapterUpdate();
				
				AddressbookUtil.updateContactRcsCaps(oblafenClient.getContext(), uri);
			}
		}
	}
	
	/**
	 * Schedules an address book sync
	 * 
	 * 1. Do not run the sync task multiple times at the same time
	 * 2. If beginning new sync, then check how long it is since the last sync!
	 */
	final synchronized void triggerSyncAdapterUpdate() {
		// A request made while a task is pending is absorbed by that task. For example, three
		// capability changes inside one window produce a single sync.
		if(triggerSyncTask == null) {
			triggerSyncTask = new TriggerStartSyncEventTask();
			// Example: last sync at t=0 s. A trigger at 4 s gives 4000 ms, not over 10000, so the
			// task runs at 14 s, a full delay from the trigger. A trigger at 12 s runs at once.
			if((System.currentTimeMillis() - lastSyncTs) > SERVICE_CAP_SYNC_DELAY) {
				Log.logDebug("ContactManagementServiceImpl: triggerSyncAdapterUpdate: sync now");
				TaskScheduler.getInstance().schedule(triggerSyncTask, 0);
			}
			else {
				Log.logDebug("ContactManagementServiceImpl: triggerSyncAdapterUpdate: sync delayed");
				TaskScheduler.getInstance().schedule(triggerSyncTask, SERVICE_CAP_SYNC_DELAY);
			}
		}
		else {
			Log.logDebug("ContactManagementServiceImpl: triggerSyncAdapterUpdate: sync already scheduled");
		}
	}
	
	@Override
	public void onBuddiesChanged(Buddy[] modBuds) {
	}
	
	@Override
	public void onBuddyListUpdated() {
	}

	@Override
	public void onGotPresenceFromHardstate() {
	}

	@Override
	public void onRequestSNContactListFailed() {
	}

	@Override
	public void onSNCmdFailure(int errorcode, String errormessage) {
	}

	@Override
	public void onSNCmdResponse(int responseId, String operation,
			String data) {
	}

	@Override
	public void onSNContactList(BuddyList sncl) {
	}

	@Override
	public void onSnsEvent(int what, int reason, String info) {
	}

	@Override
	public void onSubmitSNContactList(boolean result) {
	}

	@Override
	public void onWatcherUpdate(Watcher[] watchers) {
	}
	
	public void markContactsDbAsModified() {
		lastContactDbChangeTs = System.currentTimeMillis();
	}
	
	@Override
	public void onBuddiesModified(boolean updatedFromServer) {
		
		// The timestamp is set on the calling thread, before the posted work runs.
		lastContactDbChangeTs = System.currentTimeMillis();
				
		// The native update, the sync scheduling and the CAB notification run off the caller's
		// thread, in that order.
		ThreadManager.post(new SafeRunnable() {
			@Override
			public void doRun() {
				Log.logDebug("ContactManagementServiceImpl: onBuddiesModified");
				 
				long sta = System.currentTimeMillis();
				onContactListUpdated(oblafenClient);
				 
				long end = System.currentTimeMillis(); 
				Log.logDebug("ContactManagementServiceImpl: onBuddiesModified: duration=", (end - sta));
				
				triggerSyncAdapterUpdate();
				
				// The CAB service may be unset if onInit has not resolved it. Its failures are
				// printed, so they do not affect the work already done.
				if (cabService != null) {
					try {
						cabService.notifyAddressBookChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, 0);
	}

	@Override
	public void onUriListLoaded(List uriList) {
		
		try {
			// Any Throwable from the mapping is printed and not passed back to the native handler.
			syncPresenceMapping(uriList);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates a map between native contact ID and URI
	 * 
	 * @param uriList List of URI:s retrieved from the addressbook
	 */
	private void syncPresenceMapping(List uriList) {
		
		AppSettings settings = oblafenClient.getStackConfig();
		
		// With no settings, or with sync disabled, the method returns early. The cache then keeps
		// its previous contents.
		if(settings == null || !settings.addressBookSyncEnabled) {
			return;
		}
		
		Log.logDebug("ContactManagementServiceImpl: syncPresenceMapping: removeBuddyIfAbsentFromAddressbook=",
				removeBuddyIfAbsentFromAddressbook);
		
		if(removeBuddyIfAbsentFromAddressbook) {
			// delete all buddies that are not found as URI:s in the native addressbook anymore

			// convert list of URIs to string format
			ArrayList uriStringList = new ArrayList(uriList.size());
			// URIs are compared as strings, so a buddy is kept only if its URI string appears
			// exactly in the list.
			for(Iterator it = uriList.iterator(); it.hasNext();) {
				Uri uri = (Uri)it.next();
				uriStringList.add(uri.getUri());
			}
			
			BuddyList bl = buddyListService.getBuddyList();
			Buddy[] uris = bl.getBuddies();
			for(int i=0; i < uris.length; i++) {
				Buddy buddy = uris[i];
				String uri = buddy.getUri();
				
				if(!uriStringList.contains(uri) ) {
					Log.logDebug("ContactManagementServiceImpl: syncPresenceMapping: uri not found in native: uri=", uri);
					// Each removal is guarded on its own, so a failure leaves the other absent
					// buddies still to be processed.
					try {
						// this buddy is not present in the addressbook
						buddyListService.removeBuddy(buddy);
					
						buddy.presenceStatus = 0;
						buddy.tagLine = "";
						buddy.presenceDisplayName = null;
						buddy.idleSince = -1;
					}
					catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		
		long nstart = System.currentTimeMillis();
		
		uidToUriMap.clear();
		// The list is fetched after the removals, so removed buddies are not mapped again. Only
		// address-book URIs that have a buddy get mapped, keyed by the UID carried on each URI.
		BuddyList bl = buddyListService.getBuddyList();
		for(Iterator it = uriList.iterator(); it.hasNext();) {
			Uri uri = (Uri)it.next();
			if(bl.getBuddy(uri.getUri()) != null) {
				uidToUriMap.put(uri.buddyUID, uri.getUri());
			}
		}
		
		long nend = System.currentTimeMillis();
		
		Log.logDebug("ContactManagementServiceImpl: onUriListLoaded: size=", uidToUriMap.size(),
				", duration=", (nend - nstart));
	}

	@Override
	public void onPollingContactStatusChanged(int state) {
		Log.logDebug("ContactManagementServiceImpl: onPollingContactStatusChanged: ", state);
		
		PresenceListener[] ll = getListeners();
		
		for(int i=0; i<ll.length; i++) {
			try {
				// A failing listener is printed and skipped, and the others are still told of the
				// state change.
				ll[i].onPollingContactsStatusChanged(state);
			}
			catch(Throwable ex) {
				ex.printStackTrace();
			}
		}
		
		Log.logDebug("ContactManagementServiceImpl: onPollingContactStatusChanged: done");
	}
	
	@Override
	public void onDiscoverUserNetworkFinished(String uid, boolean isRegistered,
			boolean supportsRCS, String regLayer) {
	}
	
	@Override
	public void setAutoRemoveRcsBuddiesIfAbsentFromAddressBook(boolean enable) {
		Log.logDebug("ContactManagementServiceImpl: setAutoRemoveRcsBuddiesIfAbsentFromAddressBook: isAutoRemoveEnabled=", enable);
		// Read on the next URI-list load, which decides whether absent buddies are removed.
		removeBuddyIfAbsentFromAddressbook = enable;
	}
	
	@Override
	public void onConfigurationChanged() {
	}
	
	@Override
	public Map getUidToUriMap() {
		Log.logDebug("ContactManagementServiceImpl: getUidToUriMap: uidToUriMap size=", uidToUriMap.size());
		// Returns the live cache, not a copy. Callers see later rebuilds, and any change they make
		// affects this service.
		return uidToUriMap;
	}

	@Override
	public void onXdmsOperationResult(int operation, boolean status) {
	}
	
	@Override
	public long getLastContactDbUpdateTs() {
		return lastContactDbChangeTs;
	}
	
	// ------------------------------------------------------
	//  Implemented in JNI
	// ------------------------------------------------------
	
	final native void onContactListUpdated(OblafenClientImpl owner);
	
	private native void nativeInitService(NativeAddressBookHandlerImpl nativeHandler, OblafenClientImpl owner);
	
	private native void startPeriodicDiscovery(OblafenClientImpl owner);
	
	private native void stopPeriodicDiscovery(OblafenClientImpl owner);
	
}
