/*
 * Switches the capture screen into preview mode once a picture exists: shows the snap-again button
 * and separator, relabels the take-photo button as send and enables it, then displays the bitmap.
 * When picture is null nothing changes.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.SafeRunnable;

class CameraCaptureShowPreviewTask extends SafeRunnable
{
    final CameraCaptureActivity activity;

    CameraCaptureShowPreviewTask(CameraCaptureActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void doRun()
    {
        if (activity.picture != null) {
            activity.snapAgainButton.setVisibility(View.VISIBLE);
            activity.buttonSeparator.setVisibility(View.VISIBLE);
            activity.takePhotoButton.setText(activity.getString(R.string.camera_capture_send_text));
            activity.takePhotoButton.setEnabled(true);
            activity.pictureView.setImageBitmap(activity.picture);
            activity.pictureView.setVisibility(View.VISIBLE);
        }
    }
}
