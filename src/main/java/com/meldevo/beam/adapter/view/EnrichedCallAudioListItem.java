/*
 * A list row for audio media that takes its name, preview and progress views, its loaded-bitmap
 * check and its fade-in from the image row. Only the preview-click handling differs, and that
 * handler does not start the parent's image viewer.
 */
package com.meldevo.beam.adapter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.meldevo.beam.R;

public class EnrichedCallAudioListItem extends EnrichedCallImageListItem {

	public EnrichedCallAudioListItem(Context context) {
		super(context);
	}

	public EnrichedCallAudioListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final static String TAG = EnrichedCallAudioListItem.class.getSimpleName();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.preview:
			if (mediaItem.paths != null && mediaItem.paths.length > 0) {

			}
			break;
		default:
			break;
		}
	}

}
