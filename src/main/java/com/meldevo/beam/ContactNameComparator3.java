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
    public int compare(Object arg0, Object arg1)
    {
        // Any element that is not a ContactEntry throws ClassCastException here.
        return compareContacts((ContactEntry)arg0, (ContactEntry)arg1);
    }

    /**
     * Compares two Contact records
     */
    public int compareContacts(ContactEntry arg0, ContactEntry arg1)
    {
        String name1 = null;
        String name2 = null;

        /** If the first Object is null, return -1. */
        if(arg0 == null) return -1;
        /** If the second Object is null, return 1. */
        if(arg1 == null) return 1;

        // A missing contact or display name falls back to the entry name.
        name1 = arg0.contact == null ? null : arg0.contact.displayName;
        if (name1 == null && arg0.displayName != null)
            name1 = arg0.displayName;
        if (name1 == null)
            return (arg1.contact == null || arg1.contact.displayName == null) && arg1.displayName == null ? 0 : -1;
        name2 = arg1.contact == null ? null : arg1.contact.displayName;
        if (name2 == null && arg1.displayName != null)
            name2 = arg1.displayName;
        if (name2 == null)
            return 1;
        /** Compare by name. */
        return name1.compareTo(name2);
    }
}
