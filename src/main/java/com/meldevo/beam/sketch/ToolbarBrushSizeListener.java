package com.meldevo.beam.sketch;

import android.widget.SeekBar;

/**
 * Stores the brush size picked on the sketch toolbar's seek bar and redraws the size preview.
 */
class ToolbarBrushSizeListener implements SeekBar.OnSeekBarChangeListener {

    final SketchToolbarView toolbar;

    ToolbarBrushSizeListener(SketchToolbarView toolbar) {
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
