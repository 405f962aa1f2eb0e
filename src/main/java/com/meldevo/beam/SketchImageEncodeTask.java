package com.meldevo.beam;

import android.content.Intent;
import android.util.Base64;

import com.meldevo.utils.ImageUtils;

/**
 * Scales the image at EXTRA_PATH with limit 800, Base64-encodes it, and adds it to the canvas as
 * a new image.
 */
class SketchImageEncodeTask implements Runnable
{
    final SketchImageActivity activity;
    final Intent intent;

    SketchImageEncodeTask(SketchImageActivity activity, Intent intent)
    {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run()
    {
        String imgPath = intent.getStringExtra("com.meldevo.client.EXTRA_PATH");
        byte[] data = ImageUtils.scaleFile(imgPath, 800);

        // Base64.DEFAULT puts a line break every 76 characters in the output.
        String encodedImage = Base64.encodeToString(data, Base64.DEFAULT);
        activity.canvas.notifyImageAdded(encodedImage);
    }
}
