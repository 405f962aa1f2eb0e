/*
 * Stores a picked int value, converted to a hex color string, as the brush settings' background
 * color.
 */
package com.meldevo.beam.sketch;

import com.meldevo.utils.ImageUtils;

class ToolbarWidthListener implements ValueCallback{

    final SketchToolbarView toolbar;
    ToolbarWidthListener(SketchToolbarView toolbar){
        this.toolbar = toolbar;
    }



    @Override
    public void onValueSelected(int selectedColor){

        toolbar.brushSettings.setBackgroundColor(ImageUtils.toHexColor(selectedColor));
    }

}
