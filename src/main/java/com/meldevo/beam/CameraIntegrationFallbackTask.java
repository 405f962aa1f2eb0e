package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class CameraIntegrationFallbackTask extends SafeRunnable
{
    final CameraIntegrationLoadTask task;

    CameraIntegrationFallbackTask(CameraIntegrationLoadTask task)
    {
        this.task = task;
    }

    /**
     * Runs on handler2 and passes the image that could not be shown to the activity's editor
     * fallback.
     */
    @Override
    public void doRun()
    {
        task.activity.openImageInEditorFallback(task.imageInfo);
    }
}
