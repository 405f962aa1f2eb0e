/*
 * Loads an image resource, scaled by the image helper with 800 as its size argument,
 * Base64-encodes the bytes and stores the text as the shared sketch background image.
 */
package com.meldevo.beam.sketch;

import android.util.Base64;

import com.meldevo.beam.sketch.drawing.SketchSettings;
import com.meldevo.utils.ImageUtils;

class ToolbarBackgroundTask implements Runnable{

    final SketchToolbarView toolbar;
    final int resourceId;

    ToolbarBackgroundTask(SketchToolbarView toolbar, int resourceId){
        this.toolbar = toolbar;
        this.resourceId = resourceId;
    }

    @Override
    public void run() {
        byte[] data = ImageUtils.scaleResource(toolbar.getResources(),resourceId,800);
        // Base64.DEFAULT wraps the encoded text with line breaks.
        String encodedImage = Base64.encodeToString(data, Base64.DEFAULT);
        SketchSettings.getInstance().setBackgroundImage(encodedImage);
    }

}
