package com.meldevo.beam.sketch;

import android.widget.SeekBar;

/**
 * Stores the brush size picked on the map toolbar's seek bar and redraws the size preview.
 */
class BrushSizeChangeListener implements SeekBar.OnSeekBarChangeListener {

    final SketchMapToolbarView toolbar;

    BrushSizeChangeListener(SketchMapToolbarView toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        toolbar.brushSettings.setDrawSize(progress);
        toolbar.drawBrushPreview();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
