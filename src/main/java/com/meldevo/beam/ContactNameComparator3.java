package com.meldevo.beam;

import java.util.Comparator;

import com.meldevo.ContactEntry;

/**
 * Orders contacts by display name, falling back to alias. The comparison uses String.compareTo, so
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

        // A missing details object or display name falls back to the alias.
        name1 = arg0.details == null ? null : arg0.details.displayName;
        if (name1 == null && arg0.alias != null)
            name1 = arg0.alias;
        if (name1 == null)
            return -1;
        name2 = arg1.details == null ? null : arg1.details.displayName;
        if (name2 == null && arg1.alias != null)
            name2 = arg1.alias;
        if (name2 == null)
            return -1;
        /** Compare by name. */
        return name1.compareTo(name2);
    }
}
