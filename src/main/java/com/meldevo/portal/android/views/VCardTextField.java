package com.meldevo.portal.android.views;

import oblafen.vcard.VCard;
import oblafen.vcard.VCardField;

/**
 * Text view bound to one vCard field: setup names the card and field, setField binds an existing
 * entry, updateField writes the text back.
 */
public interface VCardTextField {
	public abstract void setup(VCard vCard, String fn, int ft, boolean flag);

	public abstract void setField(VCardField vf);

	// Reapplies the current field to the current edit box
	public abstract void refresh();

	// Sets the current field to null so that updates are
	// applied as insertions rather than modifications
	public abstract void clear();

	/**
	 * Reports whether updateField would change the card, without changing it.
	 */
	public abstract boolean isModified();

	public abstract boolean updateField();
}
