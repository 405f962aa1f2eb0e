/*
 * Sketch callback for the image sketch screen that reacts only to onFinish, which opens the
 * gallery on the activity. The other callbacks, including errors, have empty bodies.
 */
package com.meldevo.beam;

import com.meldevo.beam.sketch.SketchCallback;

class SketchImageListener implements SketchCallback
{
    final SketchImageActivity activity;

    SketchImageListener(SketchImageActivity activity)
    {
        this.activity = activity;
    }

    /**
     * An error produces no log, toast or state change here.
     */
    @Override
    public void onError(String errorMessage)
    {
    }

    @Override
    public void onFinish()
    {
        activity.openGallery();
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onReset()
    {
    }

    @Override
    public void onToggle(boolean open)
    {
    }

    @Override
    public void onPositionChange(int position)
    {
    }

    @Override
    public void onTitleChange(String title)
    {
    }

}
