package com.meldevo.beam;

import java.util.Comparator;

import com.meldevo.ContactEntry;

/**
 * Orders contacts by display name, falling back to the entry name. The comparison uses String.compareTo, so
 * it is case-sensitive: "Zoe" sorts before "adam".
 */
public final class ContactNameComparator3 implements Comparator
{
    /**
     * Compares two objects
     */
    public int compare(Object o1, Object o2)
    {
        // Any element that is not a ContactEntry throws ClassCastException here.
        return compareContacts((ContactEntry)o1, (ContactEntry)o2);
    }

    /**
     * Compares two Contact records
     */
    public int compareContacts(ContactEntry first, ContactEntry second)
    {
        String name1 = null;
        String name2 = null;

        /** If the first Object is null, return -1. */
        if(first == null) return -1;
        /** If the second Object is null, return 1. */
        if(second == null) return 1;

        // A missing contact or display name falls back to the entry name.
        name1 = first.contact == null ? null : first.contact.displayName;
        if (name1 == null && first.displayName != null)
            name1 = first.displayName;
        if (name1 == null)
            return (second.contact == null || second.contact.displayName == null) && second.displayName == null ? 0 : -1;
        name2 = second.contact == null ? null : second.contact.displayName;
        if (name2 == null && second.displayName != null)
            name2 = second.displayName;
        if (name2 == null)
            return 1;
        /** Compare by name. */
        return name1.compareTo(name2);
    }
}
