/*
 * A list row for downloadable media built on the image row. It inherits the name, preview and
 * progress views and the bitmap fade-in, and also looks up a download button once inflation
 * completes. Preview clicks do not open the parent's image viewer.
 */
package com.meldevo.beam.adapter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.meldevo.beam.R;

public class EnrichedCallDownloadListItem extends EnrichedCallImageListItem {

	public EnrichedCallDownloadListItem(Context context) {
		super(context);
	}

	public EnrichedCallDownloadListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final static String TAG = EnrichedCallDownloadListItem.class.getSimpleName();

	private Button downloadButton;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		downloadButton = (Button) findViewById(R.id.download_btn);
	}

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
