/*
 * Receives callbacks from the oblafen client library through the many listener interfaces it
 * implements and relays each one to the application objects registered for that interface, which
 * are kept in one Vector per interface. Objects register either through the typed add/remove pairs
 * or through addListener and removeListener, which use listsFor to pick every list that matches
 * the object's runtime type. Each dispatch method walks its list in registration order, but the
 * methods differ in how a throwing listener is handled: some log it and go on, some let it end the
 * loop and reach the caller, and a few first copy the list with toArray. Buddy and capability
 * updates are also passed to the foreground activity when it implements ActivityCallbacks.
 * clearListeners empties most of the lists and release empties all of them.
 */
package com.meldevo.portal.controllers;

import android.app.Activity;
import android.os.Bundle;

import com.meldevo.portal.android.ActivityCallbacks;
import com.meldevo.utils.Log;

import java.util.Map;
import java.util.Vector;

import oblafen.EndUserConfirmation;
import oblafen.EndUserMessage;
import oblafen.OblafenClientListener;
import oblafen.Uri;
import oblafen.addressbook.AddressBookListener;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListListener;
import oblafen.buddylist.BuddyListener;
import oblafen.buddylist.Watcher;
import oblafen.callsharing.CallSharingListener;
import oblafen.call.VideoShareListener;
import oblafen.chat.RcsGroupChatListener;
import oblafen.contact.ContactListener;
import oblafen.ft2.FileTransferListener;
import oblafen.ft2.LocationShareInfo;
import oblafen.gaming.GameInvitation;
import oblafen.gaming.GamingListener;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryListener;
import oblafen.im.IMParticipant;
import oblafen.im.InstantMessageListener;
import oblafen.im.IsComposingListener;
import oblafen.im.SessionListener;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.MMtelSessionListener;
import oblafen.poc.PocListener;
import oblafen.poc.PocSession;
import oblafen.provisioning.ProvisioningDevice;
import oblafen.provisioning.ProvisioningListener;
import oblafen.session.SessionServiceListener;
import oblafen.sharing.SharingService;
import oblafen.telephony.TelephonyServiceListener;

public class ListenerManager implements BuddyListener, CallSharingListener, RcsGroupChatListener,
		OblafenClientListener, ContactListener, AddressBookListener, FileTransferListener, HistoryListener, InstantMessageListener,
		SessionListener, IsComposingListener, GamingListener,
		MMtelSessionListener, PocListener,
		ProvisioningListener, TelephonyServiceListener, SessionServiceListener, VideoShareListener, SharingService{
	
	/**
	 * Each Vector holds the listeners of one callback interface, and its order is the order in
	 * which dispatch calls them. The Vectors are raw, so element types are checked only by the
	 * casts at dispatch time; the typed add methods and the instanceof tests in listsFor are what
	 * keep the types right.
	 */
	private final Vector rcsGroupChatListeners = new Vector();
    private final Vector buddyListeners = new Vector();
	private final Vector sessionListeners =new Vector();
	private final Vector contactListeners = new Vector();
	private final Vector registrationListeners = new Vector();
	private final Vector gameListeners = new Vector();
	/**
	 * The numbers passed to these constructors are only initial capacities. Each Vector still
	 * grows as listeners are added, so they set no limit on the count.
	 */
	private final Vector instantMessageListeners = new Vector(5);
	private final Vector isComposingListeners = new Vector(3);
	private final Vector pocListeners = new Vector(2);
	private final Vector historyListeners = new Vector(3);
	private final Vector fileTransferListeners = new Vector(3);
	private final Vector chatSessionListeners = new Vector(2);
	private final Vector telephonyListeners = new Vector();
	private final Vector videoShareListeners = new Vector();
	private final Vector avatarListeners =new Vector();
	/**
	 * Unlike the other lists, this one is neither private nor final, so code elsewhere in the
	 * package can reach it directly. Dispatch and clearing always use whatever Vector the field
	 * holds at that moment.
	 */
	Vector provisioningListeners = new Vector();
	private final Vector mmtelListeners = new Vector();
	private final Vector mediaListeners = new Vector();
	
	/**
	 * Empties thirteen of the eighteen lists and keeps the group chat, session service, history,
	 * telephony and avatar lists. release clears those five as well, so use release when nothing
	 * should stay registered.
	 */
	void clearListeners() {
		buddyListeners.removeAllElements();
		contactListeners.removeAllElements();
		registrationListeners.removeAllElements();
		gameListeners.removeAllElements();
		instantMessageListeners.removeAllElements();
		chatSessionListeners.removeAllElements();
		pocListeners.removeAllElements();
		fileTransferListeners.removeAllElements();
		isComposingListeners.removeAllElements();
		videoShareListeners.removeAllElements();
		provisioningListeners.removeAllElements();
		mmtelListeners.removeAllElements();
		mediaListeners.removeAllElements();
	}
   
	/**
	 * Registers l with the list of every callback interface it implements, once per list. A call's
	 * session listener registers with VoiceCallHandler, which feeds this manager, so it is not added
	 * to the MMtel list too (it would hear each call event twice).
	 */
	public synchronized void addListener(Object l) {
		// A null has no runtime type, so every instanceof test in listsFor would be false and it
		// would join no list anyway; returning here just skips that work.
		if (l == null)
			return;
		Vector lists = listsFor(l);
		for (int i = 0; i < lists.size(); i++) {
			Vector v = (Vector) lists.elementAt(i);
			// contains compares with equals, so a second object equal to one already registered
			// counts as a duplicate and is not added. The check and the add run under this
			// manager's monitor, so two threads calling addListener cannot both add the same
			// object.
			if (!v.contains(l))
				v.addElement(l);
		}
	}

	/**
	 * Removes l from the list of every callback interface it implements.
	 */
	public synchronized void removeListener(Object l) {
		if (l == null)
			return;
		// removeElement drops only the first element equal to l from each list. A listener put
		// into a list twice, by an add method without a duplicate check, stays registered once
		// after one removal.
		Vector lists = listsFor(l);
		for (int i = 0; i < lists.size(); i++)
			((Vector) lists.elementAt(i)).removeElement(l);
	}

	/**
	 * Builds a fresh Vector holding every per-interface list whose interface l implements, in the
	 * order of these tests; an object implementing, say, BuddyListListener and ContactListener
	 * gets two lists. The list chosen is not always named after its interface:
	 * OblafenClientListener maps to registrationListeners, SessionListener to
	 * chatSessionListeners, AddressBookListener to avatarListeners and CallSharingListener to
	 * mediaListeners.
	 */
	private Vector listsFor(Object l) {
		Vector result = new Vector();
		if (l instanceof RcsGroupChatListener) result.add(rcsGroupChatListeners);
		if (l instanceof BuddyListListener) result.add(buddyListeners);
		if (l instanceof SessionServiceListener) result.add(sessionListeners);
		if (l instanceof ContactListener) result.add(contactListeners);
		if (l instanceof OblafenClientListener) result.add(registrationListeners);
		if (l instanceof GamingListener) result.add(gameListeners);
		if (l instanceof InstantMessageListener) result.add(instantMessageListeners);
		if (l instanceof IsComposingListener) result.add(isComposingListeners);
		if (l instanceof PocListener) result.add(pocListeners);
		if (l instanceof HistoryListener) result.add(historyListeners);
		if (l instanceof FileTransferListener) result.add(fileTransferListeners);
		if (l instanceof SessionListener) result.add(chatSessionListeners);
		if (l instanceof TelephonyServiceListener) result.add(telephonyListeners);
		if (l instanceof VideoShareListener) result.add(videoShareListeners);
		if (l instanceof AddressBookListener) result.add(avatarListeners);
		if (l instanceof ProvisioningListener) result.add(provisioningListeners);
		if (l instanceof CallSharingListener) result.add(mediaListeners);
		return result;
	}

	/**
	 * Drops every registered listener; called when the controller is released.
	 */
	void release() {
		// clearListeners goes first and handles the thirteen lists it covers. The five removals
		// after it cover the lists clearListeners leaves alone, so together all eighteen lists end
		// up empty.
		clearListeners();
		rcsGroupChatListeners.removeAllElements();
		sessionListeners.removeAllElements();
		historyListeners.removeAllElements();
		telephonyListeners.removeAllElements();
		avatarListeners.removeAllElements();
	}

	/**
	 * Synchronized, so the contains check and the add form one step for other synchronized
	 * callers. removeGroupChatListener is not synchronized and relies only on the Vector's own
	 * locking.
	 */
	public synchronized void addGroupChatListener(RcsGroupChatListener listener) {
        if (!rcsGroupChatListeners.contains(listener))
        	rcsGroupChatListeners.addElement(listener);
	}


	public void removeGroupChatListener(RcsGroupChatListener l) {
		rcsGroupChatListeners.removeElement(l);
	}
	
	
	/**
	 * Follows the same duplicate rule as addListener for buddy list listeners. A listener added
	 * here and again through addListener still appears once, because both paths check contains.
	 */
	public synchronized void addBuddyListener(BuddyListListener l) {
		if (!buddyListeners.contains(l))
			buddyListeners.addElement(l);
	}

	public void removeBuddyListener(BuddyListListener l) {
		buddyListeners.removeElement(l);
	}
	
	public synchronized void addSessionListener(SessionServiceListener l) {
		if (!sessionListeners.contains(l))
			sessionListeners.addElement(l);
	}

	public void removeSessionListener(SessionServiceListener l) {
		sessionListeners.removeElement(l);
	}

	@Override
	public void onBuddyListUpdated() {
		Log.log("ListenerManager: onBuddyListUpdated");
		BuddyListListener l = null;
		// The loop re-reads size on each pass, so a listener appended during dispatch is called in
		// this same round. The cast and elementAt sit inside the try, so a stray element type, or
		// an index that vanished under a concurrent removal, is logged like a listener exception
		// and the loop moves on.
		for (int i = 0; i < buddyListeners.size(); i++) {
			try {
				l = (BuddyListListener) buddyListeners.elementAt(i);
				l.onBuddyListUpdated();
			} catch (Exception e) {
				Log.logStackTrace(e, "ListenerManager: onBuddyListUpdated: EXCEPTION IN LISTENER");
			}
		}
	}

	/**
	 * Synchronized, unlike onBuddyListUpdated. The manager's monitor is held through every
	 * listener call and the activity call, so a synchronized add or remove from another thread
	 * waits until this returns; the unsynchronized removeBuddyListener does not wait.
	 */
	@Override
	public synchronized void onBuddiesChanged(Buddy[] newBuddies) {
		Log.log("ListenerManager: onBuddiesChanged");
		BuddyListListener l = null;
		for (int i = 0; i < buddyListeners.size(); i++) {
			try {
				l = (BuddyListListener) buddyListeners.elementAt(i);
				l.onBuddiesChanged(newBuddies);
			} catch (Exception e) {
				Log.logStackTrace(e, "ListenerManager: onBuddiesChanged: EXCEPTION IN LISTENER");
			}
		}
		// The screen in front shows presence as well.
		Activity activity = UIController.getCurrentActivity();
		// instanceof is false for null, so when there is no current activity, or it does not
		// implement ActivityCallbacks, only the registered listeners are told. The activity is
		// called after all listeners and in its own try, so its failure cannot stop delivery to
		// the listeners and theirs cannot stop it.
		if (activity instanceof ActivityCallbacks) {
			try {
				((ActivityCallbacks) activity).onBuddiesUpdated(newBuddies);
			} catch (Exception e) {
				Log.logStackTrace(e, "ListenerManager: onBuddiesChanged: EXCEPTION IN ACTIVITY");
			}
		}
	}

	/**
	 * Relays the XDMS operation result to the buddy listeners with the same per-listener guard as
	 * the other buddy events, but without holding the manager's monitor.
	 */
	@Override
	public void onXdmsOperationResult(int errorCode, boolean fetchNeeded) {
		BuddyListListener l = null;
		for (int i = 0; i < buddyListeners.size(); i++) {
			try {
				l = (BuddyListListener) buddyListeners.elementAt(i);
				l.onXdmsOperationResult(errorCode, fetchNeeded);
			} catch (Exception e) {
				Log.logStackTrace(e, "ListenerManager: onBuddiesChanged: EXCEPTION IN LISTENER");
			}
		}
	}

	/**
	 * Only sns and eventType are logged; contactId goes to the listeners but not into the log.
	 */
	@Override
	public synchronized void onSnsEvent(int sns, int eventType, String contactId) {
		Log.log("ListenerManager: onSnsEvent: sns=", Integer.valueOf(sns),
				", eventType=", Integer.valueOf(eventType));
		BuddyListListener l = null;
		for (int i = 0; i < buddyListeners.size(); i++) {
			try {
				l = (BuddyListListener) buddyListeners.elementAt(i);
				l.onSnsEvent(sns, eventType, contactId);
			} catch (Exception e) {
				Log.logStackTrace(e, "ListenerManager: onBuddiesChanged: EXCEPTION IN LISTENER");
			}
		}
	}

	/**
	 * Appends without the contains check the other add methods use. A listener added twice here,
	 * or here and through addListener, receives each registration event twice and needs two
	 * removals to be dropped fully.
	 */
	public void addRegistrationListener(OblafenClientListener l) {
		registrationListeners.addElement(l);
	}

	public void removeRegistrationListener(OblafenClientListener l) {
		registrationListeners.removeElement(l);
	}

	/**
	 * Registration events use the same index loop as the buddy events: each listener is called in
	 * order, and an exception from one is logged with its stack trace before the next is called.
	 */
	@Override
	public void onSignedIn() {
		Log.log("ListenerManager: onRegistrationSuccessful");
		OblafenClientListener l = null;
		for (int i = 0; i < registrationListeners.size(); i++) {
			try {
				l = (OblafenClientListener) registrationListeners.elementAt(i);
				l.onSignedIn();
			} catch (Exception e) {
				Log.logStackTrace(e, "ListenerManager: onRegistrationSuccessful: EXCEPTION IN LISTENER");
			}
		}
	}

	/**
	 * Only errorCode is logged; message is passed to the listeners unchanged.
	 */
	@Override
	public void onFailure(int errorCode, String message) {
		Log.log("ListenerManager: onRegistrationFailed: error=",
				Integer.valueOf(errorCode));
		OblafenClientListener l = null;
		for (int i = 0; i < registrationListeners.size(); i++) {
			try {
				l = (OblafenClientListener) registrationListeners.elementAt(i);
				l.onFailure(errorCode, message);
			} catch (Exception e) {
				Log.logStackTrace(e, "ListenerManager: onRegistrationFailed: EXCEPTION IN LISTENER");
			}
		}
	}

	@Override
	public void onStateChanged(int newState) {
		OblafenClientListener l = null;
		for (int i = 0; i < registrationListeners.size(); i++) {
			try {
				l = (OblafenClientListener) registrationListeners.elementAt(i);
				l.onStateChanged(newState);
			} catch (Exception e) {
				Log.logStackTrace(e, "ListenerManager: onConnectionStateChanged: EXCEPTION IN LISTENER");
			}
		}
	}

	@Override
	public void onEnabledChanged(boolean newValue) {
		OblafenClientListener l = null;
		for (int i = 0; i < registrationListeners.size(); i++) {
			try {
				l = (OblafenClientListener) registrationListeners.elementAt(i);
				l.onEnabledChanged(newValue);
			} catch (Exception e) {
				Log.logStackTrace(e, "ListenerManager: onConnectionStateChanged: EXCEPTION IN LISTENER");
			}
		}
	}
	
	/**
	 * Here a listener's exception is printed with printStackTrace instead of going through Log,
	 * but delivery still continues with the next listener.
	 */
	@Override
	public void onUserAction(int actionId) {
		OblafenClientListener l = null;
		 for (int i = 0; i < registrationListeners.size(); i++)
	        {
	            try { l = (OblafenClientListener) registrationListeners.elementAt(i); l.onUserAction(actionId); }
	            catch (Exception e) { e.printStackTrace(); }
	        }
	}

	/**
	 * Works like onUserAction, with a per-listener try and printStackTrace, so one failing
	 * listener does not keep the others from hearing about the reconnect.
	 */
	@Override
	public void onReconnected()
    {
        OblafenClientListener l = null;
        for (int i = 0; i < registrationListeners.size(); i++)
        {
            try { l = (OblafenClientListener) registrationListeners.elementAt(i); l.onReconnected(); }
            catch (Exception e) { e.printStackTrace(); }
        }
    }
	
	/**
	 * Passes the same EndUserMessage reference to every registration listener in turn.
	 */
	@Override
	public void onMessageReceived(EndUserMessage message) {
		OblafenClientListener l = null;
		for (int i = 0; i < registrationListeners.size(); i++) {
			try {
				l = (OblafenClientListener) registrationListeners.elementAt(i);
				l.onMessageReceived(message);
			} catch (Exception e) {
				Log.logStackTrace(e, "ListenerManager: onConnectionStateChanged: EXCEPTION IN LISTENER");
			}
		}
	}
	
	@Override
	public void onFailureDetails(int errorCode, String message, String details)
	{
		OblafenClientListener l = null;
		 for (int i = 0; i < registrationListeners.size(); i++)
	        {
	            try { l = (OblafenClientListener) registrationListeners.elementAt(i); l.onFailureDetails(errorCode, message, details); }
	            catch (Exception e) { Log.logStackTrace(e, "ListenerManager: onConnectionStateChanged: EXCEPTION IN LISTENER"); }
	        }	
	}

	@Override
	public void onConnectionLost() {
		OblafenClientListener l = null;
		 for (int i = 0; i < registrationListeners.size(); i++)
	        {
	            try { l = (OblafenClientListener) registrationListeners.elementAt(i); l.onConnectionLost(); }
	            catch (Exception e) { Log.logStackTrace(e, "ListenerManager: onConnectionStateChanged: EXCEPTION IN LISTENER"); }
	        }	
	}

	/**
	 * Sign-out reaches every registration listener in order. Nothing here clears the listener
	 * lists, so listeners stay registered across sign-out until release or a remove call.
	 */
	@Override
	public void onSignedOut() {
		Log.log("ListenerManager: onReconnecting");
		OblafenClientListener l = null;
		for (int i = 0; i < registrationListeners.size(); i++) {
			try {
				l = (OblafenClientListener) registrationListeners.elementAt(i);
				l.onSignedOut();
			} catch (Exception e) {
				Log.logStackTrace(e, "ListenerManager: onReconnecting: EXCEPTION IN LISTENER");
			}
		}
	}

	@Override
	public void onMessage(String uri) {
		Log.log("ListenerManager: onBindingAdded: uri=", uri);
		OblafenClientListener l = null;
		for (int i = 0; i < registrationListeners.size(); i++) {
			try {
				l = (OblafenClientListener) registrationListeners.elementAt(i);
				l.onMessage(uri);
			} catch (Exception e) {
				Log.logStackTrace(e, "ListenerManager: onBindingAdded: EXCEPTION IN LISTENER");
			}
		}
	}

    /**
     * Game invitations go only to the listeners in gameListeners, which addListener fills with
     * GamingListener implementors. A listener's exception is logged and the loop goes on.
     */
    @Override
    public void onGameInvitation(GameInvitation invitation)
    {
        Log.log("ListenerManager: onGameInvitation");
        GamingListener l = null;
        for (int i = 0; i < gameListeners.size(); i++)
        {
                try { l = (GamingListener) gameListeners.elementAt(i); l.onGameInvitation(invitation); }
                catch (Exception e) { Log.logStackTrace(e, "ListenerManager: onGameInvitation: EXCEPTION IN LISTENER"); }
        }
    }

	@Override
	public void onGameRoomClosed(String roomId) {
	}

	@Override
	public void onInstantMessageReceived(String contactUri, String displayName,
			String sessionUri, byte[] imdn, String contentType, Map headers)
    {
        // Copies the list into an array first, under the Vector's own lock, and then iterates the
        // copy. Listeners added or removed while messages are delivered take effect from the next
        // message, and no ConcurrentModificationException can arise as it can in the for-each
        // loops.
        InstantMessageListener[] listeners = (InstantMessageListener[]) instantMessageListeners
                .toArray(new InstantMessageListener[0]);
        for (InstantMessageListener l : listeners)
        {
            try { l.onInstantMessageReceived(contactUri, displayName, sessionUri, imdn, contentType, headers); }
            catch (Exception e)
            {
                Log.logStackTrace(e, "ListenerManager: onInstantMessageReceived: EXCEPTION IN LISTENER");
            }
        }
    }

	@Override
	public void onInstantMessageSentConfirmation(String sessionUri, boolean isGetByGipRecordCompliant, int errorCode, String msgId) {
		InstantMessageListener l = null;
		// Unlike the received-message dispatch above, which iterates a copy, send confirmations
		// walk the live Vector by index, so a listener appended during the loop is also called.
		for (int i = 0; i < instantMessageListeners.size(); i++) {
			try {
				l = (InstantMessageListener) instantMessageListeners.elementAt(i);
				l.onInstantMessageSentConfirmation(sessionUri,
						isGetByGipRecordCompliant, errorCode, msgId);
			} catch (Exception e) {
				Log.logStackTrace(e, "ListenerManager: onInstantMessageSentConfirmation: EXCEPTION IN LISTENER");
			}
		}
	}

	/**
	 * Voicemail counts travel on the instant message interface, so they reach
	 * instantMessageListeners rather than a list of their own.
	 */
	@Override
	public void onPendingVoicemailIndicator(int vmCount, String callbackNum) {
		InstantMessageListener l = null;
		for (int i = 0; i < instantMessageListeners.size(); i++) {
			try {
				l = (InstantMessageListener) instantMessageListeners.elementAt(i);
				l.onPendingVoicemailIndicator(vmCount, callbackNum);
			} catch (Exception e) {
				Log.logStackTrace(e, "ListenerManager: EXCEPTION IN LISTENER");
			}
		}
	}

	
	/**
	 * Synchronized, with a duplicate check. addListener puts IsComposingListener implementors into
	 * the same list, so both paths keep one copy per listener.
	 */
	public synchronized void addIsComposingListener(IsComposingListener l) {
		if (!isComposingListeners.contains(l))
			isComposingListeners.addElement(l);
	}

	public void removeIsComposingListener(IsComposingListener l) {
		isComposingListeners.removeElement(l);
	}

	@Override
	public void onIsComposingUpdate(String contactUri, String displayName,
			String sessionUri, boolean isMultiparty) {
		// Iterates a snapshot, like the instant message dispatch, so typing indications are not
		// affected by registrations made during delivery.
		IsComposingListener[] listeners = (IsComposingListener[]) isComposingListeners
				.toArray(new IsComposingListener[0]);
		for (IsComposingListener l : listeners) {
			try {
				l.onIsComposingUpdate(contactUri, displayName, sessionUri,
						isMultiparty);
			} catch (Exception e) {
				Log.logStackTrace(e, "ListenerManager: onIsComposingUpdate: EXCEPTION IN LISTENER");
			}
		}
	}

	@Override
	public void onPocSessionInvitation(PocSession pocSession) {
        if (pocListeners != null)
        {
            for (int i = 0; i < pocListeners.size(); i++)
            {
                // Each cast and call is made inside its own try, so a throwing PoC listener is
                // logged and the next one still gets the invitation.
                try { ((PocListener) pocListeners.elementAt(i)).onPocSessionInvitation(pocSession); }
                catch (Exception e) {Log.logStackTrace(e, "ListenerManager: onPocSessionInvitation: EXCEPTION IN LISTENER"); }
            }
        }
	}
	
	@Override
	public void onRequestSNContactListFailed() {
		Log.log("ListenerManager: onRequestSNContactListFailed");
		// The for-each uses the Vector's fail-fast iterator. If the buddy listener list changes
		// during dispatch, the next step throws ConcurrentModificationException. That throw
		// happens outside the per-listener try, so it ends the loop and reaches the caller. The
		// same holds for every for-each dispatch over a Vector below.
		for (BuddyListListener l : (Vector<BuddyListListener>) buddyListeners) {
			try {
				l.onRequestSNContactListFailed();
			} catch (Exception e) {
				Log.logStackTrace(e, "ListenerManager: onRequestSNContactListFailed: EXCEPTION IN LISTENER");
			}
		}
	}

	/**
	 * Holds the manager's monitor like the other SNS command callbacks. A listener's exception
	 * here is logged by message only, without its stack trace.
	 */
	@Override
	public synchronized void onSNCmdFailure(int cmd, String responseData) {
		Log.log("ListenerManager: onSNCmdFailure");
		for (BuddyListListener l : (Vector<BuddyListListener>) buddyListeners) {
			try {
				l.onSNCmdFailure(cmd, responseData);
			} catch (Exception e) {
				Log.log("ListenerManager: onSNCmdFailure: EXCEPTION IN LISTENER");
			}
		}
	}

	/**
	 * The monitor is reentrant, so a listener that calls addListener or removeListener on this
	 * same thread gets in and changes the Vector while this loop iterates it. A synchronized add
	 * or remove from another thread waits until the loop ends.
	 */
	@Override
	public synchronized void onSNCmdResponse(int cmd, String responseData,
			String contactId) {
		Log.log("ListenerManager: onSNCmdResponse");
		for (BuddyListListener l : (Vector<BuddyListListener>) buddyListeners) {
			try {
				l.onSNCmdResponse(cmd, responseData, contactId);
			} catch (Exception e) {
				Log.logStackTrace(e, "ListenerManager: onSNCmdResponse: EXCEPTION IN LISTENER");
			}
		}
	}

	/**
	 * Each buddy listener receives the same BuddyList reference, in registration order.
	 */
	@Override
	public synchronized void onSNContactList(BuddyList list) {
		Log.log("ListenerManager: onSNContactList");
		for (BuddyListListener l : (Vector<BuddyListListener>) buddyListeners) {
			try {
				l.onSNContactList(list);
			} catch (Exception e) {
				Log.logStackTrace(e, "ListenerManager: onSNContactList: EXCEPTION IN LISTENER");
			}
		}
	}

	/**
	 * Synchronized like onSNContactList, so two threads cannot dispatch a contact list result and
	 * a submit result at the same time.
	 */
	@Override
	public synchronized void onSubmitSNContactList(boolean isAuthorizationReqd) {
		Log.log("ListenerManager: onSubmitSNContactList");
		for (BuddyListListener l : (Vector<BuddyListListener>) buddyListeners) {
			try {
				l.onSubmitSNContactList(isAuthorizationReqd);
			} catch (Exception e) {
				Log.logStackTrace(e, "ListenerManager: onSubmitSNContactList: EXCEPTION IN LISTENER");
			}
		}
	}

	/**
	 * Not synchronized, unlike the SNS callbacks above it, so it can run while one of them holds
	 * the monitor.
	 */
	@Override
	public void onGotPresenceFromHardstate() {
		Log.log("ListenerManager: onGotPresenceFromHardstate");
		for (BuddyListListener l : (Vector<BuddyListListener>) buddyListeners) {
			try {
				l.onGotPresenceFromHardstate();
			} catch (Exception e) {
				Log.logStackTrace(e, "ListenerManager: onGotPresenceFromHardstate: EXCEPTION IN LISTENER");
			}
		}
	}

	/**
	 * Watcher updates go to the buddy list listeners; an exception from one is logged and the rest
	 * still get the array.
	 */
	@Override
	public void onWatcherUpdate(Watcher[] watcherList) {
		Log.log("ListenerManager: onWatcherUpdate");
		for (BuddyListListener l : (Vector<BuddyListListener>) buddyListeners) {
			try {
				l.onWatcherUpdate(watcherList);
			} catch (Exception e) {
				Log.logStackTrace(e, "ListenerManager: onWatcherUpdate: EXCEPTION IN LISTENER");
			}
		}
	}

	@Override
	public void onServiceCapsUpdated(boolean error, Uri contactUri,
			int requestCookie) {
		Log.log("ListenerManager: onServiceCapsUpdated");
		for (BuddyListListener l : (Vector<BuddyListListener>) buddyListeners) {
			try {
				l.onServiceCapsUpdated(error, contactUri, requestCookie);
			} catch (Exception e) {
				Log.logStackTrace(e, "ListenerManager: onServiceCapsUpdated: EXCEPTION IN LISTENER");
			}
		}
		// The screen in front shows capabilities as well.
		Activity activity = UIController.getCurrentActivity();
		if (activity instanceof ActivityCallbacks) {
			try {
				((ActivityCallbacks) activity).onServiceCapsUpdated(error, contactUri, requestCookie);
			} catch (Exception e) {
				Log.logStackTrace(e, "ListenerManager: onServiceCapsUpdated: EXCEPTION IN ACTIVITY");
			}
		}
	}

	/**
	 * Configuration changes go to the buddy listeners only; unlike capability updates, the
	 * foreground activity is not called here.
	 */
	@Override
	public void onConfigurationChanged() {
		Log.log("ListenerManager: onConfigurationChanged");
		for (BuddyListListener l : (Vector<BuddyListListener>) buddyListeners) {
			try {
				l.onConfigurationChanged();
			} catch (Exception e) {
				Log.logStackTrace(e, "ListenerManager: onServiceCapsUpdated: EXCEPTION IN LISTENER");
			}
		}
	}

    public void addHistoryListener(HistoryListener listener)
    {
        // Not synchronized, so the contains check and the add are two separate Vector calls, each
        // locked on its own.
        if (!historyListeners.contains(listener)) historyListeners.add(listener);
    }

    public void removeHistoryListener(HistoryListener listener) { historyListeners.remove(listener); }

    @Override
    public boolean onNewHistoryEntry(HistoryEntry entry)
    {
        // The result starts from the entry's own flag. A null entry therefore throws
        // NullPointerException before any listener runs, and an empty list returns
        // entry.suppressNotification unchanged.
        boolean suppressNotification = entry.suppressNotification;
        for (HistoryListener l : (Vector<HistoryListener>) historyListeners)
            suppressNotification |= l.onNewHistoryEntry(entry);
        return suppressNotification;
    }
    
    @Override
    public void onHistoryEntryUpdated(HistoryEntry entry)
	{
		// Catches Throwable rather than Exception, so even an Error from one history listener is
		// printed and the next listener still runs.
		for (HistoryListener l : (Vector<HistoryListener>)historyListeners)
			try { l.onHistoryEntryUpdated(entry); } catch (Throwable t) { t.printStackTrace(); }
	}

	@Override
	public void onGroupChatEntryUpdated(GroupChatEntry entry)
	{
		for (HistoryListener l : (Vector<HistoryListener>)historyListeners)
			try { l.onGroupChatEntryUpdated(entry); } catch (Throwable t) { t.printStackTrace(); }
	}
	
    /**
     * The add is duplicate-checked but not synchronized. addListener puts FileTransferListener
     * implementors into this same list.
     */
    public void addFileTransferListener(FileTransferListener listener) { if(!fileTransferListeners.contains(listener)) fileTransferListeners.add(listener); }

    public void removeFileTransferListener(FileTransferListener listener) { fileTransferListeners.remove(listener); }

    public void addChatSessionListener(SessionListener listener) 
    {
    	if(!chatSessionListeners.contains(listener)) 
    		chatSessionListeners.add(listener); 	
    }

    public void removeChatSessionListener(SessionListener listener) { chatSessionListeners.remove(listener); }
    
	@Override
	public void onInstantMessageReceived(String contactUri, boolean isOneToOne,
			String displayName, String sessionUri, byte[] imdn, String imdnContent) {
		// Iterates a snapshot but without a try, so the first listener that throws stops delivery
		// to the rest and the exception goes to the caller.
		for (SessionListener l : (SessionListener[]) chatSessionListeners.toArray(new SessionListener[0])) {
			l.onInstantMessageReceived(contactUri, isOneToOne, displayName,
					sessionUri, imdn, imdnContent);
		}
	}

	@Override
	public void onParticipantsUpdate(String sessionUri,
			IMParticipant[] updatedParticipants) {
		// Participant updates walk the live Vector with no per-listener try, so one listener's
		// exception ends delivery of this update.
		for (SessionListener l : (Vector<SessionListener>) chatSessionListeners) {
			l.onParticipantsUpdate(sessionUri, updatedParticipants);
		}
	}

	/**
	 * Uses the same unguarded loop as onParticipantsUpdate. This overload takes a session URI
	 * string and is told apart from the MMtelSession overload by its parameter types.
	 */
	@Override
	public void onSessionStateChanged(String sessionUri, boolean isMultiparty,
			int newState) {
		for (SessionListener l : (Vector<SessionListener>) chatSessionListeners) {
			l.onSessionStateChanged(sessionUri, isMultiparty, newState);
		}
	}

	@Override
	public void onInstantMessageFailed(String id, String destinationUri, int errorCode, String reason) {
		for (SessionListener l : (Vector<SessionListener>) chatSessionListeners) {
			l.onInstantMessageFailed(id, destinationUri, errorCode, reason);
		}
	}

	@Override
	public void onInstantMessageSuccessful(String destinationUri, String localid) {
		for (SessionListener l : (Vector<SessionListener>) chatSessionListeners) {
			l.onInstantMessageSuccessful(destinationUri, localid);
		}
	}

    // Telephony service
    
    public void addTelephonyListener(TelephonyServiceListener listener) { if (!telephonyListeners.contains(listener)) telephonyListeners.add(listener); }
    
    public void removeTelephonyListener(TelephonyServiceListener listener) { telephonyListeners.remove(listener); }
    
    /**
     * Telephony state changes, call replacement and remote call state changes are unguarded: an
     * exception from one telephony listener stops the loop and propagates.
     */
    @Override
    public void onTelephonyStateChanged(int pstnState) {
    	for (TelephonyServiceListener l : (Vector<TelephonyServiceListener>)telephonyListeners) 
    		l.onTelephonyStateChanged(pstnState);
    } 

    @Override
    public void onCallReplaced() {
    	for (TelephonyServiceListener l : (Vector<TelephonyServiceListener>)telephonyListeners) 
    		l.onCallReplaced();
    }

    @Override
    public void onRemoteCallStateChanged() {
    	for (TelephonyServiceListener l : (Vector<TelephonyServiceListener>)telephonyListeners) 
    		l.onRemoteCallStateChanged();
    }

    @Override
    public void onCallDiverted(String originalTel, String maskedTel, String reason)
    {
    	// Only call diversion wraps each telephony listener in a try, so a failure is printed and
    	// the remaining listeners still see the diversion.
    	for (TelephonyServiceListener l : (Vector<TelephonyServiceListener>)telephonyListeners)
    		try{ l.onCallDiverted(originalTel, maskedTel, reason);}catch(Exception e){e.printStackTrace();} 
    }
    
    // Telephony service
    
    // Video Share
    
    public void addVideoShareListener(VideoShareListener listener) { if (!videoShareListeners.contains(listener)) videoShareListeners.add(listener); }
    
    public void removeVideoShareListener(VideoShareListener listener) { videoShareListeners.remove(listener); }
	
    @Override
    public void onVideoShareStateChanged(boolean initialState, int newState)
    {
    	// Video share state dispatch has no try, so a throwing listener ends delivery of this
    	// state change.
    	for (VideoShareListener l : (Vector<VideoShareListener>)videoShareListeners)
    		l.onVideoShareStateChanged(initialState, newState);
    }
    
    /**
     * This one-argument onCallHealthChanged comes from the video share interface and goes to
     * videoShareListeners. The overload that takes an MMtelSession goes to mmtelListeners.
     */
    @Override
    public void onCallHealthChanged(int newMetric) { 
    	for (VideoShareListener l : (Vector<VideoShareListener>)videoShareListeners) 
    		l.onCallHealthChanged(newMetric);
    }
    
    // Video Share
    
	@Override
	public void onIncomingChatSession(String sessionUri, boolean isAutoAccept) {
		// Incoming chat sessions go to chatSessionListeners with no per-listener try, like the
		// other SessionListener dispatches.
		for (SessionListener l : (Vector<SessionListener>) chatSessionListeners) {
			l.onIncomingChatSession(sessionUri, isAutoAccept);
		}
	}

	/**
	 * AddressBookListener implementors are kept in avatarListeners and receive avatar, sync and
	 * polling events alike.
	 */
	public void addAvatarListener(AddressBookListener listener) { if (!avatarListeners.contains(listener)) avatarListeners.add(listener); }
    
	public void removeAvatarListener(AddressBookListener listener) { avatarListeners.remove(listener); }
	
	@Override
	public void onAvatarUpdated(String ownUri) {
		// Avatar and sync events are unguarded, while polling status below catches Throwable for
		// each listener instead.
		for (AddressBookListener l : (Vector<AddressBookListener>)avatarListeners)
			l.onAvatarUpdated(ownUri);
	}

	@Override
	public void onPerformAddressBookSync() {
		for (AddressBookListener l : (Vector<AddressBookListener>)avatarListeners)
			l.onPerformAddressBookSync();	
	}
	
	@Override
	public void onFileTransferStateChanged(String sessionUri) {
		// The file transfer state, progress, incoming, completion and failure events walk the live
		// list without a try, so one failing listener blocks the rest for that event. The location
		// events further down catch per listener.
		for (FileTransferListener l : (Vector<FileTransferListener>) fileTransferListeners)
			l.onFileTransferStateChanged(sessionUri);
	}

	@Override
	public void onFileTransferProgress(String sessionUri, double progress) {
		for (FileTransferListener l : (Vector<FileTransferListener>) fileTransferListeners)
			l.onFileTransferProgress(sessionUri, progress);
	}

	@Override
	public void onIncomingFileTransfer(String sessionUri) {
		for (FileTransferListener l : (Vector<FileTransferListener>) fileTransferListeners)
			l.onIncomingFileTransfer(sessionUri);
	}

	@Override
	public void onFileTransferComplete(String sessionUri, boolean isSuccessful, int completelyTransferredSessionsLeft) {
		// completelyTransferredSessionsLeft is handed on as received; nothing here counts or
		// checks it.
		for (FileTransferListener l : (Vector<FileTransferListener>) fileTransferListeners)
			l.onFileTransferComplete(sessionUri, isSuccessful, completelyTransferredSessionsLeft);
	}
	
	@Override
	public void onPollingContactsStatusChanged(int status)
	{
		
			// Throwable is caught for each listener, so an Error from one address book listener is
			// printed and the polling status still reaches the others.
			for (AddressBookListener l : (Vector<AddressBookListener>)avatarListeners)
				try { l.onPollingContactsStatusChanged(status); } catch (Throwable e) { e.printStackTrace(); }
	}
	
	@Override
	public void onConfirmationRequest(EndUserConfirmation confData) {
        // Confirmation requests are the one registration event dispatched without a try. A
        // listener's exception stops the loop and reaches the caller, and later listeners are not
        // asked.
        for (OblafenClientListener l : (Vector<OblafenClientListener>)registrationListeners)
            l.onConfirmationRequest(confData);
	}

	@Override
	public void onDeviceFound() {
		// Elements are taken as Object and cast inside the try, so a wrong-typed element fails
		// with a caught ClassCastException and the loop continues with the next one.
		for(Object l : provisioningListeners)
			try{((ProvisioningListener)l).onDeviceFound();}catch(Exception e){e.printStackTrace();}
	}

	@Override
	public void onProvisioningComplete() {
		for(Object l : provisioningListeners)
			try{((ProvisioningListener)l).onProvisioningComplete();}catch(Exception e){e.printStackTrace();}
	}

	@Override
	public void onProvisioningFailed(int reason) {
		for(Object l : provisioningListeners)
			try{((ProvisioningListener)l).onProvisioningFailed(reason);}catch(Exception e){e.printStackTrace();}
	}

	@Override
	public void onProvisioningRequestReceived(ProvisioningDevice device) {
		for(Object l : provisioningListeners)
			try{((ProvisioningListener)l).onProvisioningRequestReceived(device);}catch(Exception e){e.printStackTrace();}
	}

	@Override
	public void onProvisioningRequestCanceled(ProvisioningDevice device) {
		for(Object l : provisioningListeners)
			try{((ProvisioningListener)l).onProvisioningRequestCanceled(device);}catch(Exception e){e.printStackTrace();}
	}
	
	@Override
	public void onSMSProvisioningStepChanged(int stepType) {
		for(Object l : provisioningListeners)
			try{((ProvisioningListener)l).onSMSProvisioningStepChanged(stepType);}catch(Exception e){e.printStackTrace();}
	}
	
    /**
     * CallSharingListener implementors share this list with those added through addListener; the
     * contains check skips duplicates.
     */
    public void addMediaListener(CallSharingListener listener) { if (!mediaListeners.contains(listener)) mediaListeners.add(listener); }

    public void removeMediaListener(CallSharingListener listener) {
        if (null != mediaListeners)
            mediaListeners.remove(listener);
    }

	@Override
    public void onSessionStateChanged(MMtelSession session, int newState)
    {
		// Logs the session and state at debug level before dispatch; each MMtel listener is then
		// called in its own try.
		Log.logDebug("ListenerManager: onSessionStateChanged: session = ", session, ", newState = ", Integer.valueOf(newState));
        for (MMtelSessionListener l : (Vector<MMtelSessionListener>)mmtelListeners)
			try{l.onSessionStateChanged(session, newState);}catch(Exception e){e.printStackTrace();}
    }


    @Override
    public void onVideoOffered(MMtelSession session, int newVideoDir)
    {
        // Logs the list size first and each listener before its call, so the debug log shows which
        // listener was reached when one fails.
        Log.logDebug("ListenerManager: onVideoOffered: listeners size=", Integer.valueOf(mmtelListeners.size()));
    	 for (MMtelSessionListener l : (Vector<MMtelSessionListener>)mmtelListeners)
        {
        	try
        	{
        		Log.logDebug("ListenerManager: onVideoOffered: l=", l);
        		l.onVideoOffered(session, newVideoDir);
        	}catch(Exception e){e.printStackTrace();}
        }
    }

    @Override
    public void onVideoRemoved(MMtelSession session, int newVideoDir)
    {
    	for (MMtelSessionListener l : (Vector<MMtelSessionListener>)mmtelListeners)
			try{l.onVideoRemoved(session, newVideoDir);}catch(Exception e){e.printStackTrace();}
    }

    @Override
    public void onVideoRejected(MMtelSession session)
    {
    	for (MMtelSessionListener l : (Vector<MMtelSessionListener>)mmtelListeners)
			try{l.onVideoRejected(session);}catch(Exception e){e.printStackTrace();}
    }

    @Override
    public void onVideoAccepted(MMtelSession session)
    {
    	for (MMtelSessionListener l : (Vector<MMtelSessionListener>)mmtelListeners)
			try{l.onVideoAccepted(session);}catch(Exception e){e.printStackTrace();}
    }
    
    @Override
    public void onCallHealthChanged(MMtelSession session, int newState)
    {
    	 // The MMtelSession overload of call health prints a listener's exception and goes on,
    	 // unlike the unguarded video share overload.
    	 for (MMtelSessionListener l : (Vector<MMtelSessionListener>)mmtelListeners)
     		try{l.onCallHealthChanged(session, newState);}catch(Exception e){e.printStackTrace();}
    }

	@Override
	public void onCallPropertiesChanged() {
		for (MMtelSessionListener l : (Vector<MMtelSessionListener>)mmtelListeners)
     		try{l.onCallPropertiesChanged();}catch(Exception e){e.printStackTrace();}
	}
	
	@Override
	public void onDiscoverUserNetworkFinished(final String contactUri, final boolean isRcsMode,
			final boolean isFromBuffer, final String featureTags) {
		// Discovery results reach the buddy listeners with the same per-listener guard as
		// capability updates, but the activity is not called.
		for (BuddyListListener l : (Vector<BuddyListListener>) buddyListeners) {
			try {
				l.onDiscoverUserNetworkFinished(contactUri, isRcsMode, isFromBuffer, featureTags);
			} catch (Exception e) {
				Log.logStackTrace(e, "ListenerManager: onServiceCapsUpdated: EXCEPTION IN LISTENER");
			}
		}
	}
	
	@Override
	public void onLocationShareReceived(LocationShareInfo lsi) {
		// Location share and pull events catch exceptions per listener, unlike the other file
		// transfer events.
		for (FileTransferListener l : (Vector<FileTransferListener>) fileTransferListeners) {
			try {
				l.onLocationShareReceived(lsi);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onLocationPullReceived(String fromUri, String toUri) {
		for (FileTransferListener l : (Vector<FileTransferListener>) fileTransferListeners) {
			try {
				l.onLocationPullReceived(fromUri, toUri);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onNewGroupChat(String localId, String conversationId, String[] participants, int status) {
		// Group chat events catch Throwable for each listener, so even an Error from one listener
		// is printed and the others still get the event.
		for (RcsGroupChatListener l : (Vector<RcsGroupChatListener>)rcsGroupChatListeners)
			try { l.onNewGroupChat(localId, conversationId, participants, status);} catch (Throwable e) { e.printStackTrace(); }
	}

	@Override
	public void onGroupMessage(String messageId, String conversationId,
			String contributionId, String contentType, String text, int numberOfMessagePartChunks) {
		// The message text and chunk count are passed through unchanged; nothing here joins the
		// chunks.
		for (RcsGroupChatListener l : (Vector<RcsGroupChatListener>)rcsGroupChatListeners)
			try { l.onGroupMessage(messageId, conversationId, contributionId, contentType, text, numberOfMessagePartChunks);} catch (Throwable e) { e.printStackTrace(); }
	}

	@Override
	public void onParticipantChange(String conversationId, String fromUri, int joinedOrLeft, int communicationState) {
		for (RcsGroupChatListener l : (Vector<RcsGroupChatListener>)rcsGroupChatListeners)
			try { l.onParticipantChange(conversationId, fromUri, joinedOrLeft, communicationState); } catch (Throwable e) { e.printStackTrace(); }
	}
	
	@Override
	public void onConnectivityChange(String conversationId, int communicationState) {
		for (RcsGroupChatListener l : (Vector<RcsGroupChatListener>)rcsGroupChatListeners)
			try { l.onConnectivityChange(conversationId, communicationState); } catch (Throwable e) { e.printStackTrace(); }
	}

	@Override
	public void onComposing(String conversationId, String[] composingContacts) {
		for (RcsGroupChatListener l : (Vector<RcsGroupChatListener>)rcsGroupChatListeners)
			try { l.onComposing(conversationId, composingContacts); } catch (Throwable e) { e.printStackTrace(); }
	}

	@Override
	public void onChatMessageFailed(String messageId, String conversationId, int errorCode) {
		for (RcsGroupChatListener l : (Vector<RcsGroupChatListener>)rcsGroupChatListeners)
			try { l.onChatMessageFailed(messageId, conversationId, errorCode); }catch (Throwable e) { e.printStackTrace(); }
	}
	
	@Override
	public void onChatMessageSucceeded(String messageId, String conversationId) {
		for (RcsGroupChatListener l : (Vector<RcsGroupChatListener>)rcsGroupChatListeners)
			try { l.onChatMessageSucceeded(messageId, conversationId); }catch (Throwable e) { e.printStackTrace(); }
	}
	
	@Override
	public void onRemoteIsRecording(boolean isRecording) {
		// Recording state goes to the video share listeners and is guarded per listener, unlike
		// the video share state change dispatch.
		for (VideoShareListener l : (Vector<VideoShareListener>) videoShareListeners)
			try { l.onRemoteIsRecording(isRecording); } catch (Exception e) { e.printStackTrace(); } 
	}

	@Override
	public void onFileTransferFailed(String sessionUri) {
		// Unguarded like the other file transfer state events, so a failing listener stops failure
		// delivery to the ones after it.
		for (FileTransferListener l : (Vector<FileTransferListener>) fileTransferListeners)
			l.onFileTransferFailed(sessionUri);
	}

	// Session Service
	
	@Override
	public void onSessionReceived(String id, String serviceId, String from) {
		// Session service events are unguarded: one listener's exception ends delivery and reaches
		// the caller.
		for (SessionServiceListener l : (Vector<SessionServiceListener>)sessionListeners)
			l.onSessionReceived(id, serviceId, from);
	}

	@Override
	public void onSessionStateChanged(String id, int newState) {
		for (SessionServiceListener l : (Vector<SessionServiceListener>)sessionListeners)
			l.onSessionStateChanged(id, newState);
	}

	@Override
	public void onSessionDataReceived(String from, String id, byte[] data) {
		// The same byte array reference goes to every listener, so a listener that writes into it
		// changes what later listeners read.
		for (SessionServiceListener l : (Vector<SessionServiceListener>)sessionListeners)
			l.onSessionDataReceived(from, id, data);
	}

	@Override
	public void onSessionBigDataReceived(String from, String id, String data) {
		for (SessionServiceListener l : (Vector<SessionServiceListener>)sessionListeners)
			l.onSessionBigDataReceived(from, id, data);
	}
	
	// Session Service
	
	@Override
	public void onCallInfoReceived(String sender, Bundle bundle) {
		// Call sharing events catch Throwable for each listener, so a failing listener is printed
		// and the rest still get the call info.
		for (CallSharingListener l : (Vector<CallSharingListener>) mediaListeners) {
			try {
				l.onCallInfoReceived(sender, bundle);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onTextNoteReceived(String sender, String text) {
		for (CallSharingListener l : (Vector<CallSharingListener>) mediaListeners) {
			try {
				l.onTextNoteReceived(sender, text);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onVoiceNoteReceived(String senderUri, String noteFile) {
		for (CallSharingListener l : (Vector<CallSharingListener>) mediaListeners) {
			try {
				l.onVoiceNoteReceived(senderUri, noteFile);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onLiveCommandReceived(String senderUri, String command, String reason) {
		for (CallSharingListener l : (Vector<CallSharingListener>) mediaListeners) {
			try {
				l.onLiveCommandReceived(senderUri, command, reason);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onMediaFileProgress(String mediaFileName, int newProgress) {
		// newProgress is passed on as the int received; no range is checked here.
		for (CallSharingListener l : (Vector<CallSharingListener>) mediaListeners) {
			try {
				l.onMediaFileProgress(mediaFileName, newProgress);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onLiveMediaFileIncoming(String from, String operation, String mediaUri, String mediaFileName) {
		for (CallSharingListener l : (Vector<CallSharingListener>) mediaListeners) {
			try {
				l.onLiveMediaFileIncoming(from, operation, mediaUri, mediaFileName);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onMediaFileStateChanged(String operation, String mediaUri, int newState, int error) {
		for (CallSharingListener l : (Vector<CallSharingListener>) mediaListeners) {
			try {
				l.onMediaFileStateChanged(operation, mediaUri, newState, error);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCallComposerSessionChanged(String from, int change) {
		// Call composer changes use the same Throwable guard as the other call sharing events, so
		// every media listener is tried.
		for (CallSharingListener l : (Vector<CallSharingListener>) mediaListeners) {
			try {
				l.onCallComposerSessionChanged(from, change);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

}
