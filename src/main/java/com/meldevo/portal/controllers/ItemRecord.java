/*
 * Mutable record of a label, type, item list and index; index starts at -1.
 */
package com.meldevo.portal.controllers;

import java.util.ArrayList;

public class ItemRecord
{
  public String label;
  public int type;
  public ArrayList items;
  public int index;

  {
    label = null;
    items = null;
    index = -1;
  }
}
