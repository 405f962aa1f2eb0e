/*
 * Declares a callback that receives a single int value picked in a toolbar dialog.
 */
package com.meldevo.beam.sketch;

interface ValueCallback {

    void onValueSelected(int value);

}
