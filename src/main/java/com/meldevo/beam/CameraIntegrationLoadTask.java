/*
 * Decodes the image at imageInfo.path into a preview bitmap and routes the outcome: a bitmap goes
 * to the show-image task, while a failed decode goes to the fallback task, which opens the generic
 * file view. Both are posted to the activity's handler rather than run here.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

/**
 * Loads a size-bounded preview from path, then posts either the show-image task or the editor
 * fallback to handler.
 */
class CameraIntegrationLoadTask extends SafeRunnable
{
    final CameraIntegrationActivity activity;
    final CameraIntegrationImageInfo imageInfo;

    CameraIntegrationLoadTask(CameraIntegrationActivity activity, CameraIntegrationImageInfo imageInfo)
    {
        this.activity = activity;
        this.imageInfo = imageInfo;
    }

    public void showFallback()
    {
        // Reached both from a null decode result and from any exception in doRun, so every failure
        // ends in the same fallback.
        activity.handler.post(new CameraIntegrationFallbackTask(this));
    }

    @Override
    public void doRun()
    {
            try {
                try {
                    // 460 and 620 are passed as the preview bounds; any Throwable from the decode,
                    // errors included, is printed here so the null check below still decides the
                    // path.
                    imageInfo.bitmap = UIController.loadBitmapPreview(imageInfo.path, 460, 620);
                }
                catch (Throwable ex) {
                    ex.printStackTrace();
                }
                if (imageInfo.bitmap == null ) {
                    showFallback();
                } else {
                    activity.handler.post(new CameraIntegrationShowImageTask(this));
                }
            }
            catch (Exception e) {
                Log.logStackTrace(e, "CameraIntegrationActivity: failed to load bitmap");
                showFallback();
            }
    }

}
