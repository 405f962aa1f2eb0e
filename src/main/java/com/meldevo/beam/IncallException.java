/*
 * Checked exception that only carries the EnrichedIncallActivity it was created for.
 */
package com.meldevo.beam;

class IncallException extends Exception {
    final EnrichedIncallActivity activity;
    IncallException(EnrichedIncallActivity activity) {
        this.activity = activity;
    }
}
