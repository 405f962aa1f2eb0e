package com.meldevo.portal.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.meldevo.utils.Log;

import oblafen.vcard.VCard;
import oblafen.vcard.VCardField;

// Edit box bound to a vCard field. The field can be null (no entry
// in the vCard yet), in which case updateField() adds a new entry.
// The property fieldType is the vCard type of this edit text field
// and fieldName is the name used for a new VCardField.
public class VCardFieldEditText extends EditText implements VCardTextField {
	private VCard		fieldSink;
	private String		fieldName;
	private boolean		structured;
	private VCardField	field;
	private int			fieldType;

	public VCardFieldEditText(Context context) {
		super(context);
	}

	public VCardFieldEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VCardFieldEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setup(VCard vCard, String fn, int ft, boolean flag) {
		fieldSink = vCard;
		fieldName = fn;
		fieldType = ft;
		structured = flag;
	}

	@Override
	public void setField(VCardField vf) {
		field = vf;
		if (structured) {
			// vf must not be null. Only a structured ADR field shows its ';'-separated parts one
			// per line.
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
			// Empty parts are kept as empty lines, so each part stays in its position.
			return s.replace(';', '\n');
		}
		return s;
	}

	/**
	 * Removes linebreaks from the string, so that it can be stored in the VCARD
	 * format. All line-breaks must be converted to ';'. But also all '\r\n' to
	 * '\n', otherwise we will get an extra line-break for each editor line
	 */
	private String newlinesToSemicolons(String s) {
		if (s != null) {
			return s.replaceAll("\r\n", "\n").replace('\n', ';');
		}
		return s;
	}

	public String getValue() {
		// Blank or whitespace-only text yields null, meaning "no value".
		String t = getText().toString();
		String s = t.trim();
		if (s == null || s.length() == 0) {
			s = null;
		} else if (structured && ("ADR".equals(fieldName))) {
			s = newlinesToSemicolons(t);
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
		// Applies the same three cases as updateField, without changing anything: value cleared,
		// entry added, value changed.
		String fv = getValue();
		boolean modified = false;
		if (fv == null) {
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
		Log.log("VCardField: updateField: name=", fieldName, ", value=", fv, ", object=",
				System.identityHashCode(field));
		// A cleared box removes the entry from the vCard and unbinds it, so the next non-blank
		// value adds a new entry.
		if (fv == null) {
			if (field != null && field.value != null) {
				field.value = null;
				fieldSink.removeEntry(field);
				field = null;
				modified = true;
			}
		} else if (field == null) {
			field = new VCardField();
			field.name = fieldName;
			field.type = fieldType;
			field.setValue(fv);
			fieldSink.addEntry(field);
			modified = true;
		} else if (!fv.equals(field.value)) {
			field.setValue(fv);
			modified = true;
		}
		Log.log("VCardField: updateField: isModified = ", modified);
		return modified;
	}
}
