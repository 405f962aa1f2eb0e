/*
 * A list row that shows one media item's name, preview and progress views, and opens the item's
 * first file in an image viewer when the preview is clicked. It is also the image loader's
 * callback. A loaded bitmap is kept only when its path is the item's first path. It is then posted
 * to the UI thread, where ImageFadeInRunnable fades it in and only then makes the preview
 * clickable, so clicks can come only after an image has been shown.
 */
package com.meldevo.beam.adapter.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.tool.ImageDiskLoader.Callback;
import com.meldevo.utils.Log;

import java.io.File;

public class EnrichedCallImageListItem extends LinearLayout implements
		OnClickListener, Callback {

	public EnrichedCallImageListItem(Context context) {
		super(context);
	}

	public EnrichedCallImageListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final static String TAG = EnrichedCallImageListItem.class
			.getSimpleName();

	protected EnrichedCallMediaItem mediaItem;

	protected TextView nameView;
	protected ImageView previewView;
	protected ProgressBar progressBar;

	/**
	 * The child views are looked up here, after the layout has been inflated; before this they are
	 * null.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		nameView = (TextView) findViewById(R.id.name);
		previewView = (ImageView) findViewById(R.id.preview);
		progressBar = (ProgressBar) findViewById(R.id.ft_progress);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.preview:
			Uri uri = null;
			File file = new File(mediaItem.paths[0]);
			uri = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra("SingleItemOnly", true);

			intent.setDataAndType(uri, "image/*");
			getContext().startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoaded(String path, Bitmap bmp) {
		// A row can be recycled for another item while a load is still running; comparing against
		// the current first path drops bitmaps meant for the previous item.
		if (mediaItem.paths[0].equals(path)) {
			// post queues the fade on the view's UI thread, where drawables may be changed.
			post(new ImageFadeInRunnable(this, bmp));
		}
	}

	@Override
	public void onFailed() {
		Log.log(TAG, " onFailed:");
	}
}
