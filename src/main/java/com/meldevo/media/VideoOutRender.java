package com.meldevo.media;

import oblafen.callsetup.VideoOutput;

/**
 * A video output that draws on a surface it is attached to, and tells whether video shows yet.
 */
public interface VideoOutRender extends VideoOutput {
    void attachSurface(Object surface);

    void detachSurface();

    boolean isVideoReady();
}
