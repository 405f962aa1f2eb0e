/*
 * Loads a bitmap preview of the owner's file, sized against the screen's pixel width and height,
 * then posts it to the UI thread for display. Any Throwable during loading leaves the bitmap null,
 * and the display step then shows the file instead of an image.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.SafeRunnable;

class LoadPreviewBitmapTask extends SafeRunnable {
    
    MediaPreviewFragment owner;
    
    LoadPreviewBitmapTask(MediaPreviewFragment owner) {
        this.owner = owner;
    }
    
    public void doRun() {
        // The activity is null if the fragment is no longer attached
        Activity activity = owner.getActivity();
        
        if (activity != null) {
            Bitmap bitmap = null;
        
            try {
                DisplayMetrics displaymetrics = owner.getResources().getDisplayMetrics();
                bitmap = UIController.loadBitmapPreview(owner.filePath, displaymetrics.widthPixels, displaymetrics.heightPixels);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            
            // Skipped when the activity is closing, because there is no screen left to update.
            if (!activity.isFinishing()) {
                // apply the bitmap on the UI thread
                activity.runOnUiThread(new ApplyPreviewBitmapTask(this, bitmap));
            }
        }
    }
}
