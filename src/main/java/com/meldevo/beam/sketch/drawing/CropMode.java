/*
 * Declares two crop choices, FULL then SQUARE, with ordinals 0 and 1.
 */
package com.meldevo.beam.sketch.drawing;

public enum CropMode {

    FULL,

    SQUARE;

}
