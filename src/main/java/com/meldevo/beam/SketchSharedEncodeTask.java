/*
 * Reads an image path from the intent's EXTRA_PATH, scales the file through ImageUtils with limit
 * 800, and Base64-encodes the bytes. It stores the text as the background image in the
 * SketchSettings singleton. The file read and the encoding run on the calling thread.
 */
package com.meldevo.beam;

import android.content.Intent;
import android.util.Base64;

import com.meldevo.beam.sketch.drawing.SketchSettings;
import com.meldevo.utils.ImageUtils;

class SketchSharedEncodeTask implements Runnable
{
    final SketchSharedActivity activity;
    final Intent intent;

    SketchSharedEncodeTask(SketchSharedActivity activity, Intent intent)
    {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run()
    {
        String imgPath = intent.getStringExtra("com.meldevo.client.EXTRA_PATH");
        byte[] data = ImageUtils.scaleFile(imgPath, 800);

        // Base64.DEFAULT inserts line breaks every 76 characters.
        String encodedImage = Base64.encodeToString(data, Base64.DEFAULT);
        // The background goes to the shared singleton rather than to this activity, so any code
        // reading SketchSettings sees it.
        SketchSettings.getInstance().setBackgroundImage(encodedImage);
    }
}
