/*
 * Declares two sync roles, MASTER then SLAVE, with ordinals 0 and 1.
 */
package com.meldevo.beam.sketch.drawing;

public enum SyncRole {

    MASTER, 

    SLAVE;

}
