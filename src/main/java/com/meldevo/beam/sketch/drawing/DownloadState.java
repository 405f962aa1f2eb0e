/*
 * Declares four download states, NONE to DOWNLOADED, with ordinals 0 to 3.
 */
package com.meldevo.beam.sketch.drawing;

public enum DownloadState {

    NONE, 
    DOWNLOAD_DISABLED, 
    DOWNLOAD, 
    DOWNLOADED

}
