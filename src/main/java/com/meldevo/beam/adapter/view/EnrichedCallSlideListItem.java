package com.meldevo.beam.adapter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;

public class EnrichedCallSlideListItem extends EnrichedCallImageListItem {

	public EnrichedCallSlideListItem(Context context) {
		super(context);
	}

	public EnrichedCallSlideListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final static String TAG = EnrichedCallSlideListItem.class.getSimpleName();

	/**
	 * A bitmap of one of this row's paths fades in, over 1000 ms; one loaded for the item that the
	 * row showed before it was recycled is dropped.
	 */
	@Override
	public void onLoaded(String path, Bitmap paths) {
		if (Arrays.asList(mediaItem.paths).contains(path)) {
			post(new SlideFadeInRunnable(this, paths));
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onFailed() {
	}
}
