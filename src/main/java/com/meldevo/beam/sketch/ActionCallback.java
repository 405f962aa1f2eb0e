/*
 * Declares one no-argument callback, onDone, that an implementer receives when notified.
 */
package com.meldevo.beam.sketch;

public interface ActionCallback {

    void onDone();

}
