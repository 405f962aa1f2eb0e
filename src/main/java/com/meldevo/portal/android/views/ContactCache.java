package com.meldevo.portal.android.views;

import com.meldevo.portal.controllers.Contact;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Memory cache of looked-up contacts by remote address.
 */
public class ContactCache
{
	private final HashMap contacts = new HashMap();

	public synchronized Contact get(String address)
	{
		return address == null ? null : (Contact) contacts.get(address);
	}

	public synchronized void put(String address, Contact contact)
	{
		if (address != null && contact != null)
			contacts.put(address, contact);
	}

	/**
	 * Drops the entries of the given address or contact uid.
	 */
	public synchronized void evict(String key)
	{
		if (key == null)
			return;
		contacts.remove(key);
		for (Iterator it = contacts.values().iterator(); it.hasNext(); )
		{
			Contact c = (Contact) it.next();
			if (key.equals(c.uid))
				it.remove();
		}
	}

	public synchronized void reset()
	{
		contacts.clear();
	}

	public synchronized void clear()
	{
		contacts.clear();
	}
}
