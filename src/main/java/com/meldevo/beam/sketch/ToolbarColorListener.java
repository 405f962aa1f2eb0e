/*
 * Applies a value picked in a toolbar dialog as the brush draw color, after converting the int to
 * a hex color string.
 */
package com.meldevo.beam.sketch;

import com.meldevo.utils.ImageUtils;

class ToolbarColorListener implements ValueCallback{

    final SketchToolbarView toolbar;
    ToolbarColorListener(SketchToolbarView toolbar){
        this.toolbar = toolbar;
    }


    @Override
    public void onValueSelected(int selectedColor){
        toolbar.brushSettings.setDrawColor(ImageUtils.toHexColor(selectedColor));

    }

}
