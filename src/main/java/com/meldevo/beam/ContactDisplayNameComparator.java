/*
 * Orders ContactEntry objects by their contact's displayName, ignoring case.
 */
package com.meldevo.beam;

import com.meldevo.ContactEntry;

import java.util.Comparator;

public final class ContactDisplayNameComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
      return compareDisplayNames((ContactEntry) o1, (ContactEntry) o2);
    }
    public int compareDisplayNames(ContactEntry c1, ContactEntry c2) {
     // Both entries need a non-null contact and displayName here, unlike ContactNameComparator2,
     // which orders null names last.
     return c1.contact.displayName.compareToIgnoreCase(c2.contact.displayName);
    }
  }
