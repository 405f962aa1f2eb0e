package com.meldevo.media;

/**
 * One encoded frame waiting in the decoder's queue: its bytes, how many are used, and its
 * presentation time.
 */
class VideoDecoder$Frame {
    byte[] data;
    int dataSize;
    long ptime;
}
