package com.meldevo.beam.adapter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

public class EnrichedCallSlideListItem extends EnrichedCallImageListItem {

	public EnrichedCallSlideListItem(Context context) {
		super(context);
	}

	public EnrichedCallSlideListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final static String TAG = EnrichedCallSlideListItem.class.getSimpleName();

	/**
	 * Unlike the image row there is no path check: every loaded bitmap fades in, over 1000 ms.
	 */
	@Override
	public void onLoaded(String path, Bitmap paths) {
		post(new SlideFadeInRunnable(this, paths));
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onFailed() {
	}
}
