/*
 * Shrinks a TextView's font until its text fits the laid-out box. Text and size changes set a
 * flag, and the next onLayout measures the inner box and calls resizeText. resizeText starts at
 * the smaller of the last fitted size and the caller's size, then steps down by two pixels,
 * measuring each candidate with a StaticLayout. At minTextSize it cuts the text after the last
 * visible line and appends an ellipsis. New text is first restored to the caller's size, so it is
 * fitted again from the full size.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {

	private AutoResizeTextView.OnTextResizeListener resizeListener;
	private boolean needsResize = false;
	
	/* private variables */
	private float lastTextSize = 0;
		/**
		 * Measured in pixels, like the TextPaint sizes it is compared with.
		 */
		private float minTextSize = 20f;
		private float spacingMultiplier = 1.0f;
		private float spacingAdd = 0.0f;
		
		private boolean addEllipsis = true;
		
		/**
		 * Captured after the TextView constructor, so it holds the size from attributes in pixels;
		 * if onTextChanged runs during that constructor, this is still 0, which
		 * restoreOriginalSize guards against.
		 */
		private float originalTextSize = getTextSize();

		public interface OnTextResizeListener {
			public void onTextResize(AutoResizeTextView textView, float oldSize, float newSize);
		}

		public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

		public AutoResizeTextView(Context context) { this(context, null); }

		public AutoResizeTextView(Context context, AttributeSet attrs) { this(context, attrs, 0); }
		
		@Override
		protected void onTextChanged(final CharSequence text, final int start,final int before, final int after) { needsResize = true; restoreOriginalSize(); }
		
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) { if (w != oldw || h != oldh) needsResize = true; }	
		
		@Override
		public void setTextSize(float size) { super.setTextSize(size); originalTextSize = getTextSize(); }

		@Override
		public void setTextSize(int unit, float size) { super.setTextSize(unit, size);  originalTextSize = getTextSize(); }
			
		@Override
		public void setLineSpacing(float add, float mult) { super.setLineSpacing(add, mult); spacingMultiplier = mult; spacingAdd = add; }
		
		public void restoreOriginalSize() { if(originalTextSize > 0) {super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize); lastTextSize = originalTextSize;} }

		@Override
		protected void onLayout(boolean changed, int left, int top,int right, int bottom) { if (changed || needsResize) {int widthLimit = (right - left) - getCompoundPaddingLeft()- getCompoundPaddingRight(); int heightLimit = (bottom - top)- getCompoundPaddingBottom() - getCompoundPaddingTop(); resizeText(widthLimit, heightLimit); } super.onLayout(changed, left, top, right, bottom); }

		public void resizeText(int width, int height) {
			final CharSequence text = getText();
			
			// Returns without clearing needsResize, so the next layout tries again.
			if (text == null || (text.length() == 0) || (height <= 0) || (width <= 0)|| originalTextSize == 0) return;
			
			TextPaint textPaint = getPaint();
			float oldTextSize = textPaint.getTextSize();

			float targetTextSize = originalTextSize;
			// With a caller size of 40 and a last size of 30, measuring starts at 30.
			if (lastTextSize > 0)  targetTextSize = Math.min(originalTextSize, lastTextSize);
			
			int textHeight = getTextHeight(text, textPaint, width, targetTextSize);
			while ((textHeight > height) && (targetTextSize > minTextSize)) {
				// Steps never go below the minimum: from 25 with a minimum of 20, the sizes tried
				// are 23, 21 and 20.
				targetTextSize = Math.max(targetTextSize - 2, minTextSize);
				textHeight = getTextHeight(text, textPaint, width, targetTextSize);
			}

			//If we had reached our minimum text size
			if (addEllipsis && (targetTextSize == minTextSize) && (textHeight > height)) {
				// Text still too tall at the minimum size is cut instead.
				TextPaint paint = new TextPaint(textPaint);
				paint.setTextSize(minTextSize);
				StaticLayout layout = new StaticLayout(text, paint, width,Layout.Alignment.ALIGN_NORMAL, spacingMultiplier,spacingAdd, false);
				if (layout.getLineCount() > 0) {
				       // getLineForVertical gives the line under the bottom edge; one less keeps
				       // only lines above it, and a negative result means no line fits, so the
				       // text is cleared.
				       int lastLine = layout.getLineForVertical(height) - 1;
				       if (lastLine < 0) setText("");
				       else {
				           int start = layout.getLineStart(lastLine);
				           int end = layout.getLineEnd(lastLine); 
				           float lineWidth = layout.getLineWidth(lastLine);
				           // The loop below drops characters from the end of the last kept line
				           // until the line plus "..." fits the width.
				           float ellipseWidth = paint.measureText("...");
				           while (width < lineWidth + ellipseWidth) lineWidth = paint.measureText(text.subSequence(start, --end + 1).toString());
				           // setText fires onTextChanged, which restores the caller's size and
				           // sets needsResize; the size set below and the flag cleared at the end
				           // override both.
				           setText(text.subSequence(0, end) + "...");
				       }
				   }
			}
			
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
			setLineSpacing(spacingAdd, spacingMultiplier);

			// The listener gets the paint's size before resizing and the size just applied.
			if (resizeListener != null) resizeListener.onTextResize(this, oldTextSize, targetTextSize);
			needsResize = false;
		}
		
		/** Get the text height in pixels */
		private int getTextHeight(CharSequence source, TextPaint Paint, int width,float textSize) {
			TextPaint paint = new TextPaint(Paint);
			paint.setTextSize(textSize);
			// Uses the view's line spacing so measured heights match what is drawn.
			StaticLayout layout = new StaticLayout(source, paint, width,Layout.Alignment.ALIGN_NORMAL, spacingMultiplier,spacingAdd, true);
			return layout.getHeight();
		}
}
