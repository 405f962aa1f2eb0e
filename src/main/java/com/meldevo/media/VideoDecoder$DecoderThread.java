/*
 * Runs a loop that moves queued frames from the owning decoder's frameBuffer into MediaCodec input
 * buffers, then renders any decoded output buffer to the configured surface. It reads and writes
 * the decoder's package-private fields directly: codec, inputBuffers, outputBuffers, frameBuffer,
 * listener and isFirstFrameNotified. VideoDecoder.decode starts it on the first accepted frame.
 * close stops it through interrupt and a bounded join, and end of stream also ends the loop.
 */
package com.meldevo.media;

import android.media.MediaCodec;

import com.meldevo.utils.Log;

import java.nio.ByteBuffer;

class VideoDecoder$DecoderThread extends Thread {
    final VideoDecoder decoder;
    private boolean keepReading = true;

    VideoDecoder$DecoderThread(VideoDecoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public void interrupt() {
        // The flag is cleared before super.interrupt because the sleep below swallows
        // interruption; the flag is what actually stops the loop.
        this.keepReading = false;
        super.interrupt();
    }

    @Override
    public void run() {
        try {
            int outputBufferIndex;
            MediaCodec.BufferInfo bufferInfo;
            System.currentTimeMillis();
            while (this.keepReading) {
                // monitor input buffer and submit data from frame buffer
                Log.logDebug("VideoDecoder: loop start: size=", this.decoder.frameBuffer.size());
                // An input buffer is requested only when frames are waiting, with a 10000
                // microsecond timeout. A frame is removed only once a buffer is obtained, so
                // frames stay queued while none are free.
                if (this.decoder.frameBuffer.size() > 0) {
                    int inputBufferId = this.decoder.codec.dequeueInputBuffer(10000);
                    if (inputBufferId >= 0) {
                        ByteBuffer buffer = this.decoder.inputBuffers[inputBufferId];
                        // The position is reset so put writes from the start. Only dataSize bytes
                        // are copied, and a frame too large for the buffer throws into the outer
                        // catch, ending the thread.
                        buffer.position(0);
                        VideoDecoder$Frame frame = (VideoDecoder$Frame) this.decoder.frameBuffer.remove(0);
                        buffer.put(frame.data, 0, frame.dataSize);
                        this.decoder.codec.queueInputBuffer(inputBufferId, 0, frame.dataSize, frame.ptime, 0);
                        Log.logDebug("VideoDecoder: decode: frame inserted into decoder");
                    }
                }

                // monitor output buffer and play
                bufferInfo = new MediaCodec.BufferInfo();
                outputBufferIndex = this.decoder.codec.dequeueOutputBuffer(bufferInfo, 10000);
                Log.logDebug("VideoDecoder: decode: dequeueOutputBuffer: outputBufferIndex=", outputBufferIndex);
                if (outputBufferIndex >= 0) {
                    // Passing true renders the buffer onto the surface the codec was configured
                    // with.
                    this.decoder.codec.releaseOutputBuffer(outputBufferIndex, true);

                    // Only the first rendered frame notifies the listener. Listener failures are
                    // caught so decoding continues.
                    if (!this.decoder.isFirstFrameNotified) {
                        // notify playback first
                        this.decoder.isFirstFrameNotified = true;
                        if (this.decoder.listener != null) {
                            try {
                                this.decoder.listener.onVideoPlaybackReady();
                            } catch (Throwable t2) {
                                t2.printStackTrace();
                            }
                        }
                    }
                } else if (outputBufferIndex == -1) {
                    // INFO_TRY_AGAIN_LATER
                } else if (outputBufferIndex == -3) {
                    Log.logDebug("VideoDecoder: output INFO_OUTPUT_BUFFERS_CHANGED");
                    // Refreshes the shared array after the codec reports its output buffers
                    // changed.
                    this.decoder.outputBuffers = this.decoder.codec.getOutputBuffers();
                } else if (outputBufferIndex == -2) {
                    Log.logDebug("VideoDecoder: output INFO_OUTPUT_FORMAT_CHANGED");
                    Log.logDebug("VideoDecoder: format changed: new format=",
                            this.decoder.codec.getOutputFormat());
                }

                // Flag 4 is MediaCodec.BUFFER_FLAG_END_OF_STREAM; when it is set the loop ends
                // without sleeping. Otherwise each pass sleeps 10 ms.
                if ((bufferInfo.flags & 4) != 0) {
                    Log.logDebug("VideoDecoder: output has reached end of stream");
                    this.keepReading = false;
                } else {
                    try {
                        Thread.sleep(10L);
                    } catch (Throwable t22) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        Log.logDebug("VideoDecoder: decoder thread ended");
    }
}
