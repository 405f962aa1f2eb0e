package com.meldevo;

import android.text.TextUtils;

import com.meldevo.portal.controllers.Contact;

import oblafen.Uri;

/**
 * One row of a contact list or picker: an address-book phone entry (name, number, type) or a
 * contact with its RCS address, plus the row state (selected, filled).
 */
public class ContactEntry
{
	/** RCS address of the entry */
	public Uri uri;
	/** address-book contact the entry belongs to, if known */
	public Contact contact;
	/** uid of the address-book contact */
	public String uid;
	public long contactId;
	public String displayName;
	/** phone number as stored in the address book */
	public String number;
	/** label of the phone number type, e.g. "Mobile" */
	public String typeLabel;
	/** address typed or picked, when there is no contact */
	public String address;
	/** address shown in the row, computed once from address */
	public String formattedAddress;
	/** name shown before the address in rows that show both */
	public String sender = "";
	/** number text shown in a picker row, computed once from number */
	public String label;
	/** text shown before the label */
	public String prefix;
	public String detail;
	/** the contact's picture as base64 text, for the web gateway */
	public String encodedAvatar;
	public String extraDetail;
	public String username;
	public boolean selected;
	/** true for a row that holds an entry (false for an empty padding row) */
	public boolean filled;
	/** true for the entry that stands for the local user */
	public boolean isSelf;

	/**
	 * @return an entry that stands for the local user, not selected
	 */
	public static ContactEntry createSelfEntry()
	{
		ContactEntry entry = new ContactEntry();
		entry.isSelf = true;
		entry.filled = true;
		return entry;
	}

	public String getUid()
	{
		if (uid != null)
			return uid;
		if (contact != null)
			return contact.uid;
		return uri == null ? null : uri.getUri();
	}

	public long getContactId()
	{
		if (contactId == 0 && contact != null)
			return contact.contactId;
		return contactId;
	}

	public Uri getUri()
	{
		return uri;
	}

	/**
	 * @return the entry's own name, else its contact's, else the number or address
	 */
	public String getDisplayName()
	{
		if (!TextUtils.isEmpty(displayName))
			return displayName;
		if (contact != null && !TextUtils.isEmpty(contact.displayName))
			return contact.displayName;
		if (!TextUtils.isEmpty(number))
			return number;
		if (!TextUtils.isEmpty(address))
			return address;
		return uri == null ? null : uri.getUsername();
	}

	@Override
	public String toString()
	{
		return "ContactEntry [uid=" + getUid() + " name=" + getDisplayName() + " number=" + number + " uri=" + uri + " selected=" + selected + "]";
	}
}
