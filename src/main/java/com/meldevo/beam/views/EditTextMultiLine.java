/*
 * EditText that keeps the IME enter key as the field's editor action even when the field is
 * multi-line.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class EditTextMultiLine extends EditText 
{
	public EditTextMultiLine(Context context)
    {
        super(context);
    }

    public EditTextMultiLine(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public EditTextMultiLine(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection conn = super.onCreateInputConnection(outAttrs);
		// Clears the no-enter-action flag after the base class fills outAttrs, so the keyboard's
		// enter key sends the configured action instead of a line break.
		outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
		
		return conn;
	}
}
