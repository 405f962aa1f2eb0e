/*
 * A posted task that crossfades a slide row's preview from its current drawable to a loaded bitmap
 * over 1000 ms, then sets the row as the preview's click listener.
 */
package com.meldevo.beam.adapter.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

class SlideFadeInRunnable implements Runnable {
	final EnrichedCallSlideListItem item;
	final Bitmap bitmap;

	SlideFadeInRunnable(EnrichedCallSlideListItem item, Bitmap bitmap) {
		this.item = item;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		TransitionDrawable in = new TransitionDrawable(new Drawable[] {
				item.previewView.getDrawable(),
				new BitmapDrawable(item.getResources(), bitmap) });
		in.startTransition(1000);
		item.previewView.setImageDrawable(in);
		// The listener is the slide row, so its own onClick handles the click rather than the
		// image row's viewer.
		item.previewView.setOnClickListener(item);
	}
}
