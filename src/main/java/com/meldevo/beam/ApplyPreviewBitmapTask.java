/*
 * Shows a loaded preview in the fragment that owns the loading task. A bitmap is shown as an
 * image, and a null bitmap is shown as a file instead.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.view.View;

import com.meldevo.utils.SafeRunnable;

class ApplyPreviewBitmapTask extends SafeRunnable {
    
    LoadPreviewBitmapTask owner;
    Bitmap bitmap;
    
    ApplyPreviewBitmapTask(LoadPreviewBitmapTask owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }
    
    public void doRun() {
        View root = owner.owner.getView();
        
        // A null view means the fragment has no view left to update, so nothing is applied.
        if (root != null) {
            if (bitmap == null) {
                // no bitmap could be loaded, so show it as a file
                owner.owner.initAsFile(root);
            } else {
                owner.owner.initAsImage(bitmap, root);
            }
        }
    }
}
