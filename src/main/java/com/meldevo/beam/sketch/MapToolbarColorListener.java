/*
 * Applies a color picked in a dialog to the map toolbar's brush settings, after converting the int
 * color to a hex string.
 */
package com.meldevo.beam.sketch;

import com.meldevo.utils.ImageUtils;

class MapToolbarColorListener implements ColorCallback{

    final SketchMapToolbarView toolbar;
    MapToolbarColorListener(SketchMapToolbarView toolbar){
        this.toolbar = toolbar;
    }

    @Override
    public void onColorSelected(int selectedColor){
            toolbar.brushSettings.setDrawColor(ImageUtils.toHexColor(selectedColor));

    }

}
