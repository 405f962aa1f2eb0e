/*
 * Action callback for the map sketch screen whose onDone body is empty, so completion triggers
 * nothing here.
 */
package com.meldevo.beam;

import com.meldevo.beam.sketch.ActionCallback;

class SketchMapListener implements ActionCallback
{
    final SketchMapActivity activity;

    SketchMapListener(SketchMapActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onDone()
    {
    }
}
