/*
 * Shows one vCard field as read-only text, bound the same way as the editable variant. setup
 * stores the target VCard, field name, type and structured flag, and setField displays a field.
 * updateField writes the shown text back by adding, changing or removing the entry in that VCard,
 * while isModified makes the same decisions without changing anything. For structured ADR fields,
 * semicolon-separated parts are shown as separate lines and joined back with semicolons.
 */
package com.meldevo.portal.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.meldevo.utils.Log;

import oblafen.vcard.VCard;
import oblafen.vcard.VCardField;

public class VCardFieldNonEditText extends TextView implements VCardTextField {
	private VCard		fieldSink;
	private String		fieldName;
	private boolean		structured;
	private VCardField	field;
	private int			fieldType;

	@Override
	public void setup(VCard vCard, String fn, int ft, boolean flag) {
		fieldSink = vCard;
		fieldName = fn;
		fieldType = ft;
		structured = flag;
	}

	@Override
	public void setField(VCardField vf) {
		// vf must not be null; refresh checks for that before calling here.
		field = vf;
		if (structured) {
			if ("ADR".equals(vf.name)) {
				setText(semicolonsToNewlines(vf.value));
			} else {
				setText(vf.value);
			}
		} else {
			setText(vf.value);
		}
	}

	private String semicolonsToNewlines(String s) {
		if (s != null) {
			return s.replace(';', '\n');
		}
		return s;
	}

	private String newlinesToSemicolons(String s) {
		if (s != null) {
			return s.replaceAll("\r\n", "\n").replace('\n', ';');
		}
		return s;
	}

	public String getValue() {
		// Blank text returns null. Only an ADR field in structured mode is converted, and it uses
		// the untrimmed text, so " \nA\n" becomes " ;A;" while any other field returns "A".
		String s = getText().toString().trim();
		if (s == null || s.length() == 0) {
			s = null;
		} else if (structured && ("ADR".equals(fieldName))) {
			s = newlinesToSemicolons(getText().toString());
		}
		return s;
	}

	// Reapplies the current field to the current edit box
	@Override
	public void refresh() {
		if (field == null) {
			setText(null);
		} else {
			setField(field);
		}
	}

	// Sets the current field to null so that updates are
	// applied as insertions rather than modifications
	@Override
	public void clear() {
		field = null;
		setText(null);
	}

	@Override
	public boolean isModified() {
		String fv = getValue();
		boolean modified = false;
		if (fv == null) {
			// An empty display counts as a change only if the bound field holds a value.
			if (field != null && field.value != null) {
				modified = true;
				Log.log("VCardFieldEditText: isModified: ", fieldName, ", type=", fieldType,
						", field removed");
				Log.log("VCardFieldEditText: field=", field, "field.name=,", field.name,
						", type=", field.type, ", field.value=", field.value);
			}
		} else if (field == null) {
			modified = true;
			Log.log("VCardFieldEditText: isModified: ", fieldName, ", field added");
		} else if (!fv.equals(field.value)) {
			modified = true;
			Log.log("VCardFieldEditText: isModified: ", fieldName, ", field modified");
		}

		Log.log("VCardField: isModified: name=", fieldName, ", value=", fv, ", isModified=", modified);
		return modified;
	}

	@Override
	public boolean updateField() {
		boolean modified = false;
		String fv = getValue();
		Log.log("VCardField: updateField: name=", fieldName, ", value=", fv);
		if (fv == null) {
			if (field != null && field.value != null) {
				// The field is dropped after removal so that a later non-empty value is added as a
				// new entry; setup must have set fieldSink before this point.
				field.value = null;
				fieldSink.removeEntry(field);
				field = null;
				modified = true;
			}
		} else if (field == null) {
			field = new VCardField();
			field.name = fieldName;
			field.type = fieldType;
			field.value = fv;
			fieldSink.addEntry(field);
			modified = true;
		} else if (!fv.equals(field.value)) {
			field.value = fv;
			modified = true;
		}
		return modified;
	}

	protected VCardFieldNonEditText() {
		super(null);
	}

	public VCardFieldNonEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
