/*
 * A TextView that sets the app's selected typeface in each constructor, once only.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;

public class FontTextView extends TextView {

	public FontTextView(Context context) {
		super(context);
		applyFont(context);
	}

	public FontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont(context);
	}

	public FontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFont(context);
	}

	private void applyFont(Context context) {
		// BeamApp.getInstance() is dereferenced with no null check, so creating this view before
		// the app instance exists throws a NullPointerException.
		setTypeface(BeamApp.getInstance().getSelectedFont());
	}
}
