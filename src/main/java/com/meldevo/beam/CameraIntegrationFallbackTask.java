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
     * Runs on the handler and shows the file that could not be shown as an image in the
     * generic file view.
     */
    @Override
    public void doRun()
    {
        task.activity.showGenericFileView(task.imageInfo);
    }
}
