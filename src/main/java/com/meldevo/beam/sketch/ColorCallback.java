/*
 * Declares a callback that receives a picked color as an int.
 */
package com.meldevo.beam.sketch;

interface ColorCallback {

    void onColorSelected(int value);

}
