/*
 * Displays a bitmap from the shared BitmapCache in a TouchImageView. The bitmap is looked up by a
 * key passed as an intent extra.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.meldevo.beam.sketch.drawing.BitmapCache;
import com.meldevo.beam.views.TouchImageView;

public class PictureDetailsSimpleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_details_simple);

		String bitmapKey = getIntent().getStringExtra("com.meldevo.beam.PictureDetailsActivity.EXTRA_KEY");
		Bitmap bitmap = BitmapCache.getInstance().getCachedBitmap(bitmapKey);

		// If nothing is cached under the key, including a missing extra, the activity finishes
		// without showing anything.
		if (bitmap != null)
		{
			TouchImageView image = (TouchImageView)findViewById(R.id.image);
			image.setImageBitmap(bitmap);
		}
		else
			finish();
	}
}
