/*
 * Undo listener for the shared sketch screen. Undo does nothing, and redo opens the activity's
 * media chooser.
 */
package com.meldevo.beam;

import com.meldevo.beam.sketch.UndoListener;

class SketchSharedListener implements UndoListener
{
    final SketchSharedActivity activity;

    SketchSharedListener(SketchSharedActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onUndo()
    {
    }

    @Override
    public void onRedo()
    {
        activity.openMediaChooser();
    }
}
