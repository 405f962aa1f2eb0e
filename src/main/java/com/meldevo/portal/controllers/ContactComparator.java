/*
 * Orders contacts for display. Sort mode 1 compares collated names only, and every other mode
 * compares presence first and then names. sortContacts, in mode 2 only, first attaches a buddy to
 * each contact by mapping the contact's uid through contactsByUid to a buddy-list key. It then
 * sorts the caller's list in place and logs how long both steps took. Contacts without
 * presenceInfo sort after those that have it.
 */
package com.meldevo.portal.controllers;

import com.meldevo.utils.Log;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;

public class ContactComparator implements Comparator
{

    /**
     * 1 sorts by name; any other value sorts by presence.
     */
    private final int sortMode;
    /**
     * SECONDARY strength ignores case differences but still tells accented letters apart.
     */
    private final Collator collator;

    
    @Override
    public int compare(Object object1, Object object2)
    {
        return compareContacts((Contact) object1, (Contact) object2);
    }

    public static void sortContacts(final List contacts, final int sortMode, final Map contactsByUid)
    {
        Log.logDebug("ContactComparator: sort: start");
        final long startTime = System.currentTimeMillis();
        // sort mode 2: by presence status, so attach the buddies first
        if (sortMode == 2)
        {
            BuddyList buddies = OblafenController.getInstance().getBuddyListService().getBuddyList();
            Iterator iterator = contacts.iterator();
            while (iterator.hasNext())
            {
                Contact contact = (Contact) iterator.next();
                // Contacts whose uid has no entry in the map keep whatever presenceInfo they
                // already had.
                String uid = (String) contactsByUid.get(contact.uid);
                if (uid != null)
                {
                    contact.presenceInfo = buddies.getBuddy(uid);
                    // The buddy's display name is overwritten with the contact's name.
                    if (contact.presenceInfo != null)
                        contact.presenceInfo.setDisplayName(contact.displayName);
                }
            }
        }
        Log.logDebug("ContactComparator: sort: preload done, sorting: duration=", Long.valueOf((System.currentTimeMillis() - startTime)));
        Collections.sort(contacts, new ContactComparator(sortMode));
        Log.logDebug("ContactComparator: sort done, duration=", Long.valueOf((System.currentTimeMillis() - startTime)));
    }

    public ContactComparator(int sortMode)
    {
        this.sortMode = sortMode;
        // Create a collator for alpha/numeric comparisons of the contact names
        collator = Collator.getInstance();
        collator.setStrength(Collator.SECONDARY);
    }

    private int compareNames(Contact contact1, Contact contact2)
    {
        // Null names compare as empty strings, so they sort before non-empty names.
        String name1 = contact1.displayName != null ? contact1.displayName : "";
        String name2 = contact2.displayName != null ? contact2.displayName : "";
        return collator.compare(name1, name2);
    }

    public int compareContacts(Contact contact1, Contact contact2)
    {
        // Return value: -1 = contact1 goes first;
        // +1 = contact2 goes first

        // Alphabetically compare the names if sort by name
        // was selected; use the collator to do alpha/num
        // comparisons
        if (sortMode == 1)
            return compareNames(contact1, contact2);

        // Sort by status
        Buddy status1 = contact1.presenceInfo;
        Buddy status2 = contact2.presenceInfo;

        if (status1 == null && status2 == null)
            return compareNames(contact1, contact2);
        // A contact with presence comes before one without.
        if (status1 == null && status2 != null)
            return 1;
        if (status1 != null && status2 == null)
            return -1;

        if (status1.presenceStatus == status2.presenceStatus)
        {
            if (status1.presenceStatus == 2)
            {
                // a positive idleSince sorts after a negative one
                if (status1.idleSince > 0 && status2.idleSince < 0)
                    return 1;
                if (status1.idleSince < 0 && status2.idleSince > 0)
                    return -1;
            }
            return compareNames(contact1, contact2);
        }

        // A higher presenceStatus comes first. With statuses 3 and 1 the result is 1 - 3 = -2, so
        // contact1 leads.
        return status2.presenceStatus - status1.presenceStatus;
    }
}
