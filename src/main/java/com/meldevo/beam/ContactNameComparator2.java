package com.meldevo.beam;

import com.meldevo.ContactEntry;

import java.util.Comparator;

public final class ContactNameComparator2 implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
      return compareNames((ContactEntry) o1, (ContactEntry) o2);
    }
    /**
     * Case-insensitive by getDisplayName(); entries with a null name sort after named ones, and two null
     * names compare equal.
     */
    public int compareNames(ContactEntry c1, ContactEntry c2) {
      String n1=c1.getDisplayName();
      String n2=c2.getDisplayName();
      if(n1!=null&&n2!=null){
         return n1.compareToIgnoreCase(n2);
      } else if(n1==null&&n2!=null){
        return 1;
      } else if(n1!=null&&n2==null){
        return -1;
      } else {
        return 0;
      }
    }
  }
