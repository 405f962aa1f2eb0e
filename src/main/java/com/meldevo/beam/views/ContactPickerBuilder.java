/*
 * Serializable picker settings. In the row adapter, listType picks the row subtitle and rowMode 4
 * picks the group avatar.
 */
package com.meldevo.beam.views;

import java.io.Serializable;
import java.util.List;

public class ContactPickerBuilder implements Serializable
{
	public boolean multiSelect;
	public int minSelection = 0;
	public int maxSelection = 1100;
	public List selectedContacts;
	public List excludedContacts;
	public int listType = 0;
	public int rowMode = 0;
	public int requestCode = -1;
	public String title;
	public String hintText = null;
	public boolean showSelf = false;
}
