package com.meldevo.beam.sketch.drawing;

/**
 * name() values serve as preference keys; renaming a constant loses stored settings.
 */
public enum SettingKey {

    /** setting key for brush size */
    DRAW_SIZE,

    /** setting key for draw color */
    DRAW_COLOR,

    /** setting key for background color */
    BACKGROUND_COLOR,
    
    /** setting key for background image */
    BACKGROUND_IMAGE;

}
