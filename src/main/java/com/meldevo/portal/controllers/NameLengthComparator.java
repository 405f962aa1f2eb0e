/*
 * Orders NamedCount entries by name length, longest first, with a null name counting as length 0.
 */
package com.meldevo.portal.controllers;

import java.util.Comparator;

public class NameLengthComparator implements Comparator
{
  @Override
  public int compare(Object object1, Object object2)
  {
    return compareNameLength((NamedCount) object1, (NamedCount) object2);
  }

  public int compareNameLength(NamedCount namedCount1, NamedCount namedCount2)
  {
    // Sort descending
    int l1 = (namedCount1.name == null) ? 0 : namedCount1.name.length();
    int l2 = (namedCount2.name == null) ? 0 : namedCount2.name.length();
    // "abc" against "a" gives 1 - 3 = -2, so "abc" comes first. Equal lengths give 0 and keep
    // their order under a stable sort.
    return (l2 - l1);
  }
}
