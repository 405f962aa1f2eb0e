/*
 * Sets the app's selected typeface on TextViews in this layout's subtree on every measure pass.
 * Subtrees tagged "keep_font" and any nested FontRelativeLayout are left to themselves. TextViews
 * tagged "keep_style_bold" are set bold. Unlike FontLinearLayout, it does not request a new layout
 * or redraw after changing fonts.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;

public class FontRelativeLayout extends RelativeLayout {
	/**
	 * Fetched from BeamApp when an instance exists. It is looked up again while it is still null.
	 */
	private Typeface typeface;

	public FontRelativeLayout(Context context) {
		super(context);
	}

	public FontRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FontRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Runs before super.onMeasure so text is measured with the typeface it will be drawn with.
		applyFont();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void applyFont() {
		if (typeface == null) {
			if (BeamApp.getInstance() == null) {
				return;
			}
			typeface = BeamApp.getInstance().getSelectedFont();
		}
		applyFontTo(this);
	}

	private void applyFontTo(View view) {
		Object tag = view.getTag();
		if (tag != null && view.getTag().equals("keep_font")) {
			// view keeps its own font
		} else if (view instanceof FontRelativeLayout && view != this) {
			// nested FontRelativeLayout applies its own font
		} else {
			if (view instanceof ViewGroup) {
				ViewGroup vGroup = ((ViewGroup) view);
				int vCount = ((ViewGroup) view).getChildCount();
				for (int i = 0; i < vCount; i++) {
					applyFontTo(vGroup.getChildAt(i));
				}
			} else if (view instanceof TextView) {
				TextView viewTxt = (TextView) view;
				// A reference comparison, so TextViews that already hold this Typeface object are
				// not updated again.
				if (viewTxt.getTypeface() != typeface) {
					if (tag != null && tag.equals("keep_style_bold")) {
						viewTxt.setTypeface(typeface, Typeface.BOLD);
					} else {
						viewTxt.setTypeface(typeface);
					}
				}
			}
		}
	}
}
