/*
 * A posted task that crossfades a list row's preview from its current drawable to a freshly loaded
 * bitmap over 500 ms. It then makes the preview clickable, with the row as its listener.
 */
package com.meldevo.beam.adapter.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

class ImageFadeInRunnable implements Runnable {
	final EnrichedCallImageListItem item;
	final Bitmap bitmap;

	ImageFadeInRunnable(EnrichedCallImageListItem item, Bitmap bitmap) {
		this.item = item;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		// The old drawable stays as the first layer, so the transition blends from it instead of
		// switching at once.
		TransitionDrawable in = new TransitionDrawable(new Drawable[] {
				item.previewView.getDrawable(),
				new BitmapDrawable(item.getResources(), bitmap) });
		in.startTransition(500);
		item.previewView.setImageDrawable(in);
		item.previewView.setOnClickListener(item);
	}
}
