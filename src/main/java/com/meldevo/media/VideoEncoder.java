/*
 * Wraps one shared H.264 MediaCodec encoder that is fed raw frames from the Java side and hands
 * encoded output to native code. The static factory returns the current instance or builds a new
 * one once the old one is terminated. init builds a MediaFormat, and doInit creates, configures
 * and starts the codec. encodeFrame stores each frame in frameLock and starts an EncoderThread on
 * the first frame. That thread reads codec, inputBuffers and outputBuffers directly and calls
 * nativeOnFrameEncoded. close stops the thread, then the codec, and clears the static instance.
 */
package com.meldevo.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import com.meldevo.utils.Log;

import java.nio.ByteBuffer;

public class VideoEncoder {

	/**
	 * States only move INITIAL → READY in doInit and to TERMINATED in close. A terminated object
	 * is never reused.
	 */
	private static final int	STATE_INITIAL			= 0;
	private static final int	STATE_READY				= 1;
	private static final int	STATE_TERMINATED		= 2;

	public static final String	CODEC_TYPE_H264			= MediaFormat.MIMETYPE_VIDEO_AVC;

	private int					state;

	private MediaFormat			format;

	@SuppressWarnings("unused")
	private long				peer;

	/**
	 * Package-private so EncoderThread can use the codec and buffer arrays directly.
	 */
	MediaCodec					codec;
	final FrameLock				frameLock				= new FrameLock();

	ByteBuffer[]				inputBuffers;
	ByteBuffer[]				outputBuffers;
	private EncoderThread		encoderThread;

	// local singleton instance.
	private static VideoEncoder	instance;

	/**
	 * True from API 17 (JELLY_BEAN_MR1) upward.
	 */
	public static boolean isSupported() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			return true;

		return false;
	}

	public static VideoEncoder getOrCreateNewInstance() {
		// A terminated instance is replaced by a new one. Its close() returns at once because the
		// state is already TERMINATED.
		if (instance == null || instance.state == STATE_TERMINATED) {
			if (instance != null) {
				instance.close();
				instance = null;
			}
			instance = new VideoEncoder();
		}

		return instance;
	}

	public static VideoEncoder getCurrentInstance() {
		return instance;
	}

	private static native boolean nativeInit();

	private VideoEncoder() {
		nativeInit();
	}

	public void init(int width, int height, int bitrate) {
		try {
			Log.logDebug("VideoEncoder: init: width=", width, ", height=", height, ", bitrate=", bitrate);

			// Overrides the caller's bitrate for two widths. For example, init(640, 480, 500000)
			// encodes at 1,000,000 bps, while width 320 keeps the given value.
			if (width == 1280)
				bitrate = 1500000; // 1500kbps
			else if (width == 640)
				bitrate = 1000000; // 1000kbps

			MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
			// Frames passed to encodeFrame must be in YUV 4:2:0 semi-planar layout.
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
			format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
			format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
			// The interval is in seconds, so key frames come mainly from requestKeyFrame().
			format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 600);
			init(format);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void init(MediaFormat format) {
		Log.logDebug("VideoEncoder: init: format=", format);
		this.format = format;

		doInit();
	}

	private void doInit() {
		// Acts only once, from INITIAL with a format set. Later init calls store the format
		// without reconfiguring.
		if (state == STATE_INITIAL && format != null) {
			try {
				codec = MediaCodec.createEncoderByType(CODEC_TYPE_H264);
			} catch (Throwable e) {
				e.printStackTrace();
			}

			Log.logDebug("VideoEncoder: doInit: format=", format);

			try {
				codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
				codec.start();
			} catch (RuntimeException e) {
				codec.release();
				codec = null;
				throw e;
			}
			inputBuffers = codec.getInputBuffers();
			outputBuffers = codec.getOutputBuffers();

			state = STATE_READY;
			Log.logDebug("VideoEncoder: doInit: done");
		}
	}

	public void encodeFrame(byte[] buf, int rotation) {
		try {
			// Frames arriving before init succeeds or after close are silently dropped.
			if (state == STATE_READY) {
				frameLock.setFrame(buf, System.currentTimeMillis(), rotation);
			} else {
				return;
			}

			// Start encoding thread if necessary.
			if (encoderThread == null) {
				encoderThread = new EncoderThread(this);
				encoderThread.start();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void close() {
		if (state == STATE_TERMINATED) { // Already closed, prevent double-close.
			return;
		}
		// Set first so that frames arriving during shutdown are rejected.
		state = STATE_TERMINATED;

		try {
			frameLock.clear();
			if (encoderThread != null) {
				try {
					encoderThread.interrupt();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// Waits at most 500 ms; the codec is stopped afterward whether or not the
					// thread has ended.
					encoderThread.join(500);
				} catch (Exception e) {
					e.printStackTrace();
				}
				encoderThread = null;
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

		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			encoderThread = null;
			codec = null;
			inputBuffers = null;
			outputBuffers = null;
			format = null;
			// After this, getCurrentInstance() returns null and getOrCreateNewInstance() builds a
			// fresh encoder.
			instance = null;
		}
	}

	final native void nativeOnFrameEncoded(byte[] buf, int size, int rotation);

	/**
	 * Has no effect until the first frame has started the encoder thread.
	 */
	public void requestKeyFrame() {
		if (encoderThread != null) {
			encoderThread.requestKeyFrame = true;
		}
	}
}
