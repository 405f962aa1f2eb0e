/*
 * Holds the tagline, presence status and homepage URL collected from the profile screen for
 * publishing.
 */
package com.meldevo.beam;

class PresenceState {
    String homepageURL;
    int presenceStatus;
    String tagline;

    PresenceState() {
    }
}
