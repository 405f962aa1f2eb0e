package com.meldevo.media;

/**
 * Told when the decoder has rendered its first frame.
 */
public interface VideoDecoderListener {
    void onVideoPlaybackReady();
}
