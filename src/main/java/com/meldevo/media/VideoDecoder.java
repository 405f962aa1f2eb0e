/*
 * Wraps a single shared H.264 MediaCodec decoder that renders onto a Surface. setSurface and init
 * may come in either order; doInit configures and starts the codec once both a format and a
 * surface are present, moving the state from initial to ready. decode copies frames into a queue
 * and starts a DecoderThread that feeds the codec. release closes the instance: it stops the
 * thread, stops and releases the codec, and marks it terminated. getOrCreateNewInstance replaces a
 * terminated instance with a fresh one.
 */
package com.meldevo.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.meldevo.utils.Log;

import java.nio.ByteBuffer;
import java.util.Vector;

import oblafen.device.DeviceQuirks;

public class VideoDecoder {
	public static final String CODEC_TYPE_H264 = "video/avc";

	private static final int STATE_INITIAL = 0;

	private static final int STATE_READY = 1;

	private static final int STATE_TERMINATED = 2;

	private static final boolean LOG_LOOP = true;

	/**
	 * Singleton shared by all the static accessors.
	 */
	private static VideoDecoder instance;

	/**
	 * Moves from STATE_INITIAL to STATE_READY in doInit and to STATE_TERMINATED in close, and
	 * never goes back.
	 */
	private int state;

	private MediaFormat format;

	private Surface surface;

	/**
	 * Package-private so the decoder thread can reach the codec and buffers directly.
	 */
	MediaCodec codec;

	ByteBuffer[] inputBuffers;

	ByteBuffer[] outputBuffers;

	/**
	 * Synchronized list: the caller's thread appends frames and the decoder thread removes them
	 * from the head.
	 */
	final Vector frameBuffer = new Vector(10);

	VideoDecoderListener listener;

	private VideoDecoder$DecoderThread decoderThread;

	/**
	 * Set by the decoder thread after the first rendered frame.
	 */
	boolean isFirstFrameNotified;

	private VideoDecoder() {
	}

	public static boolean isSupported() {
		boolean isSupported = DeviceQuirks.isWenuDeviceCompat();
		Log.logDebug("VideoDecoder: isSupported: ", isSupported);

		return isSupported;
	}

	public static VideoDecoder getOrCreateNewInstance() {
		if (instance == null) {
			instance = new VideoDecoder();
		} else if (instance.state == STATE_TERMINATED) {
			// cannot be reused anymore so close the existing one and create a
			// new one
			instance.close();
			instance = null;
			instance = new VideoDecoder();
		}

		return instance;
	}// getOrCreateNewInstance()

	public static VideoDecoder getCurrentInstance() {
		return instance;
	}

	public static void release() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}// release()

	public void setSurface(Surface surface, VideoDecoderListener listener) {
		Log.logDebug("VideoDecoder: setSurface: ", surface);
		this.surface = surface;
		this.listener = listener;
		// The codec is created only if a format is already set; otherwise a later init completes
		// setup.
		doInit();
	}// setSurface()

	public void init2(byte[] sps, byte[] pps, int width, int height) {

	}

	/**
	 * Non-empty sps and pps become the codec-specific data buffers csd-0 and csd-1. Every
	 * Throwable, including one rethrown by doInit, is caught and printed, so this method never
	 * throws.
	 */
	public void init(byte[] sps, byte[] pps, int width, int height) {
		try {
			Log.logDebug("VideoDecoder: init: ", width, "x", height);

			// create and setup format
			format = MediaFormat.createVideoFormat(CODEC_TYPE_H264, width, height);

			if (sps != null && sps.length > 0) {
				Log.logDebug("VideoDecoder: sps: ", Log.bytesToString(sps, sps.length));
				format.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
			}

			if (pps != null && pps.length > 0) {
				Log.logDebug("VideoDecoder: pps: ", Log.bytesToString(pps, pps.length));
				format.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
			}

			doInit();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}// init()

	/**
	 * Unlike the byte-array overload, failures from doInit propagate to the caller.
	 */
	public void init(MediaFormat format) {
		this.format = format;
		doInit();
	}

	private void doInit() {
		// Setup runs at most once. After STATE_READY, a new surface or format is stored but never
		// applied to the running codec.
		if (state == STATE_INITIAL) {
			if (format != null && surface != null) {
				try {
					// create the decoder
					codec = MediaCodec.createDecoderByType(CODEC_TYPE_H264);
				} catch (Throwable t) {
					t.printStackTrace();
				}
				// setup the decoder
				Log.logDebug("VideoDecoder: doInit: format=", format, ", surface=", surface);
				try {
					codec.configure(format, surface, null, 0);
					codec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
					codec.start();
				} catch (RuntimeException e) {
					codec.release();
					codec = null;
					throw e;
				}

				// prepare ByteBuffers
				inputBuffers = codec.getInputBuffers();
				outputBuffers = codec.getOutputBuffers();

				state = STATE_READY;
				Log.logDebug("VideoDecoder: doInit: done");
			}
		}
	}// doInit()

	public void decode2(byte[] data, int length, long ptime) {

	}

	public void decode(byte[] data, int length, long ptime) {		
		// Arrays under 30 bytes are dropped. The check uses data.length, not length.
		if (data.length < 30) {
			Log.logDebug("VideoDecoder: decode: ignored");
			return;
		}

		// Frames arriving before the decoder is ready are silently discarded.
		if (state == STATE_READY) {
			VideoDecoder$Frame frame = new VideoDecoder$Frame();
			frame.data = new byte[data.length];
			// The whole array is copied so the caller may reuse its buffer; length decides how
			// many bytes are fed to the codec.
			System.arraycopy(data, 0, frame.data, 0, data.length);
			frame.dataSize = length;
			frame.ptime = 0;
			frameBuffer.add(frame);
			Log.logDebug("VideoDecoder: decode: frame added: size=", length, ", data.length=", data.length);

			// The thread is started once, on the first accepted frame.
			if (decoderThread == null) {
				decoderThread = new VideoDecoder$DecoderThread(this);
				decoderThread.start();
			}
		}
	}// decode()

	private void close() {
		Log.logDebug("VideoDecoder: close");
		// The state check makes repeated calls do nothing. The queue is cleared first so no more
		// frames are fed. The thread is interrupted and given up to 500 ms to finish before the
		// codec is stopped and released.
		if (state != STATE_TERMINATED) {
			state = STATE_TERMINATED;

			try {
				frameBuffer.clear();

				if (decoderThread != null) {
					try {
						decoderThread.interrupt();
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						decoderThread.join(500L);
					} catch (Exception e) {
						e.printStackTrace();
					}

					decoderThread = null;
				}

				if (codec != null) {
					try {
						codec.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						codec.release();
					} catch (Exception e) {
						e.printStackTrace();
					}

					codec = null;
				}
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				// Runs even if a step above threw, so every reference is dropped either way.
				decoderThread = null;
				codec = null;
				inputBuffers = null;
				outputBuffers = null;
				format = null;
				surface = null;
			}
		}
	}// close()

}
