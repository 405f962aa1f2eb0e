/*
 * Selects which session step the surface-ready tasks run once both video views are ready.
 */
package com.meldevo.beam;

enum CallState {
    CREATE,
    ACCEPT,
    ACCEPT_VIDEO_OFFER
}
