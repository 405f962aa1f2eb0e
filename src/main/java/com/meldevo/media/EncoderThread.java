/*
 * Runs the encoding loop on its own thread for one VideoEncoder, sharing that encoder's codec,
 * buffer arrays and frame holder. Each pass first applies any pending key-frame request. It then
 * moves the pending frame, if any, into a free codec input buffer. Last, it drains at most one
 * output buffer to the native side. Rotations are kept in a queue so that each encoded buffer is
 * paired with the rotation of the frame queued earliest. The loop ends when interrupt() clears the
 * flag or the codec reports end of stream.
 */
package com.meldevo.media;

import android.media.MediaCodec;
import android.os.Build;
import android.os.Bundle;

import com.meldevo.utils.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Vector;

/**
 * EncoderThread feeds pending frames to the encoder and passes the encoded output to the native side.
 */
class EncoderThread extends Thread {

	final VideoEncoder		encoder;

	/**
	 * Cleared by interrupt() or by the end-of-stream flag; the loop checks it once per pass.
	 */
	private boolean			keepReading	= true;
	/**
	 * Reused between output buffers and grown only when a buffer is larger, so it can be longer
	 * than the valid data it holds.
	 */
	private byte[]			nativeBuffer;

	private int				lastRotation	= 0;
	/**
	 * FIFO of rotations, one added per queued input frame and one removed per output buffer. When
	 * it is empty, lastRotation keeps its previous value.
	 */
	private final Vector	rotationList	= new Vector(20);

	/**
	 * Set from VideoEncoder.requestKeyFrame() and consumed at the top of the next pass.
	 */
	boolean					requestKeyFrame;

	EncoderThread(VideoEncoder encoder) {
		this.encoder = encoder;
	}

	@Override
	public void interrupt() {
		// Both dequeue calls wait at most 10 ms, so the cleared flag is seen within about one
		// pass.
		this.keepReading = false;
		super.interrupt();
	}

	@Override
	public void run() {
		try {
			try {
				// Zero means no frame has been queued yet. The first frame's timestamp becomes the
				// base for all presentation times.
				long lastFrameTimestamp = 0;
				long totalFrameSize = 0;
				long fpsMeasureStartTsMs = 0;
				int lastSecondFrameCount = 0;
				long lastSecondBitrateStartTsMs = 0;

				System.currentTimeMillis();

				for (; this.keepReading;) {
					// check if requesting a intra frame.
					if (requestKeyFrame) {
						requestKeyFrame = false;

						// MediaCodec.setParameters exists only from API 19, so on older devices
						// the request is dropped after logging.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
							Log.logDebug("VideoEncoder: thread: key frame requested");
							Bundle params = new Bundle();
							params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
							encoder.codec.setParameters(params);
						} else {
							Log.logDebug("requestKeyFrame not available");
						}
					}

					// if avalialbe frame, encode it.
					if (encoder.frameLock.hasData()) {
						// Waits up to 10 ms, since the timeout is in microseconds. If no buffer is
						// free the frame stays in frameLock and is retried on the next pass.
						int bufferIndex = encoder.codec.dequeueInputBuffer(10000);
						if (bufferIndex >= 0) {
							ByteBuffer byteBuffer = encoder.inputBuffers[bufferIndex];
							byteBuffer.position(0);

							int readSize = encoder.frameLock.copyFrame(byteBuffer);
							// Recorded in the same order as the frames are queued, so output
							// buffers can be matched to it FIFO.
							rotationList.add(new Integer(encoder.frameLock.rotation));

							long nowTs = encoder.frameLock.timestamp;
							if (lastFrameTimestamp == 0) {
								fpsMeasureStartTsMs = System.currentTimeMillis();
								lastFrameTimestamp = nowTs;
							}

							// Presentation time in microseconds, relative to the first frame.
							encoder.codec.queueInputBuffer(bufferIndex, 0, readSize, (nowTs - lastFrameTimestamp) * 1000, 0);
						}
					}

					// Output is polled on every pass, even when no input was queued, so encoded
					// data keeps draining.
					MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
					int outputBufIndex = encoder.codec.dequeueOutputBuffer(info, 10000);
					if (outputBufIndex >= 0) {
						ByteBuffer outputBuf = encoder.outputBuffers[outputBufIndex];

						if (nativeBuffer == null || nativeBuffer.length < info.size) {
							nativeBuffer = new byte[info.size];
						}

						outputBuf.position(0);
						// Copies info.size bytes starting from the buffer's start.
						outputBuf.get(nativeBuffer, 0, info.size);
						if (rotationList.size() > 0) {
							lastRotation = ((Integer) rotationList.remove(0)).intValue();
						}

						// Only the first info.size bytes of nativeBuffer are valid, so the size is
						// passed along.
						encoder.nativeOnFrameEncoded(nativeBuffer, info.size, lastRotation);
						// Returns the buffer to the codec for reuse; this must come after the copy
						// above.
						encoder.codec.releaseOutputBuffer(outputBufIndex, true);

						totalFrameSize += info.size;
						lastSecondFrameCount++;
						long elapsedMs = System.currentTimeMillis() - fpsMeasureStartTsMs;
						// The test also guarantees elapsedMs > 1000 before dividing. The counts
						// are totals since the first frame, so the figures are averages. For
						// example, 300 frames and 1,250,000 bytes after 10000 ms give 30 FPS and
						// 1,250,000 × 8 / 10000 = 1000 kbps, since bits per millisecond equal
						// kbps.
						if (elapsedMs - lastSecondBitrateStartTsMs > 1000) {
							lastSecondBitrateStartTsMs = elapsedMs;
							Log.logDebug("VideoEncoder: FPS: " + lastSecondFrameCount * 1000 / elapsedMs,
									", bitate: " + totalFrameSize * 8 / elapsedMs + "kbps");
						}
					} else if (outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
						// Do nothing
					} else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
						Log.logDebug("VideoEncoder: output INFO_OUTPUT_BUFFERS_CHANGED");
						// Output indexes returned after this point refer to the new array.
						encoder.outputBuffers = encoder.codec.getOutputBuffers();
					} else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
						Log.logDebug("VideoEncoder: output INFO_OUTPUT_FORMAT_CHANGED");
						Log.logDebug("VideoEncoder: format changed: new format=", encoder.codec.getOutputFormat());
					}

					// All encodered frames are generated and the end of stream
					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						Log.logDebug("VideoEncoder: output has reached end of stream");
						this.keepReading = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
