package com.meldevo.oblafen.contacts;

import java.util.ArrayList;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;

/**
 * A named list of buddies, kept in insertion order. Lookups by URI compare the users, so
 * "sip:+4912@a" finds a buddy stored as "tel:+4912".
 */
public class BuddyListImpl implements BuddyList {

	private final String name;

	private String displayName;

	private final ArrayList<Buddy> buddies = new ArrayList<Buddy>();

	public BuddyListImpl(String name) {
		this.name = name;
		this.displayName = name;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/** Adds the buddy unless one with the same URI is already there. */
	public synchronized void addBuddy(Buddy buddy) {
		if (buddy != null && (buddy.getUri() == null || getBuddy(buddy.getUri()) == null)) {
			buddies.add(buddy);
		}
	}

	public synchronized void removeBuddy(Buddy buddy) {
		buddies.remove(buddy);
	}

	public synchronized void clear() {
		buddies.clear();
	}

	@Override
	public synchronized Buddy[] getBuddies() {
		return buddies.toArray(new Buddy[buddies.size()]);
	}

	@Override
	public synchronized Buddy getBuddy(String uri) {
		if (uri == null) {
			return null;
		}
		for (Buddy buddy : buddies) {
			String buddyUri = buddy.getUri();
			if (uri.equals(buddyUri) || uri.equals(buddy.getUID())
					|| (buddyUri != null && Uri.isSameUser(uri, buddyUri))) {
				return buddy;
			}
		}
		return null;
	}

	@Override
	public synchronized int size() {
		return buddies.size();
	}
}
