/*
 * Sets the app's selected typeface on TextViews in this layout's subtree on every measure pass.
 * Subtrees tagged "keep_font" and nested FontRelativeLayouts are skipped. TextViews tagged
 * "keep_style_bold" get the typeface in bold. The typeface is fetched from BeamApp once an
 * instance exists. Each group walked, including this one, is asked to lay out again and redraw.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;

public class FontLinearLayout extends LinearLayout {
	/**
	 * Looked up again on each measure pass while it is still null.
	 */
	private Typeface typeface;

	public FontLinearLayout(Context context) {
		super(context);
	}

	public FontLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FontLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The font is set before super.onMeasure, so children are measured with the new typeface.
		applyFont();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void applyFont() {
		if (typeface == null) {
			if (BeamApp.getInstance() == null) {
				// Without an app instance this pass changes no fonts, and the next measure tries
				// again.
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

				// Asks this group to lay out and redraw again after its children's fonts change.
				view.requestLayout();
				view.postInvalidate();
			} else if (view instanceof TextView) {
				TextView viewTxt = (TextView) view;
				// A reference comparison, so a TextView that already uses this exact Typeface
				// object is left alone, including its style.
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
