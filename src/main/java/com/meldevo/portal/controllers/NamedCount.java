/*
 * Pairs a name with an integer count as two public mutable fields; NameLengthComparator orders
 * these objects by name length.
 */
package com.meldevo.portal.controllers;

public class NamedCount
{
  // ====================================================================
  // ---------------- instance variables ----------------
  // ====================================================================
  public String name;
  public int count;

  // ====================================================================
  // ---------------- constructor ----------------
  // ====================================================================
  public NamedCount(String name, int count)
  {
    this.name = name;
    this.count = count;
  }
}
