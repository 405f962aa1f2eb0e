/*
 * Shows the decoded preview bitmap in the integration screen's image view and plays the snapshot
 * opening animation on it; it reads the bitmap the load task stored, so it has to run after that
 * task sets it.
 */
package com.meldevo.beam;

import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.meldevo.utils.SafeRunnable;

class CameraIntegrationShowImageTask extends SafeRunnable
{
    final CameraIntegrationLoadTask task;

    CameraIntegrationShowImageTask(CameraIntegrationLoadTask task)
    {
        this.task = task;
    }

    @Override
    public void doRun()
    {
        ImageView imageView = (ImageView)task.activity.findViewById(R.id.cam_integration_image);
        imageView.setImageBitmap(task.imageInfo.bitmap);
        imageView.startAnimation(AnimationUtils.loadAnimation(task.activity, R.anim.camera_snapshot_opening));
    }
}
