/*
 * Orders ContactEntry objects by their contact's displayName, ignoring case. compare casts both
 * arguments, so other element types throw ClassCastException.
 */
package com.meldevo.beam;

import java.util.Comparator;

import com.meldevo.ContactEntry;

public final class ContactNameComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareNames((ContactEntry) lhs, (ContactEntry) rhs);
    }

    public int compareNames(ContactEntry lhs, ContactEntry rhs) {
        return lhs.contact.displayName.compareToIgnoreCase(rhs.contact.displayName);
    }
}
