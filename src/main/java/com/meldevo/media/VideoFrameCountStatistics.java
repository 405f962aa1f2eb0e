/*
 * Holds frame-count figures under a tag. getFinalResult turns count and the first/latest frame
 * times into a rate, and reset clears every counter.
 */
package com.meldevo.media;

public class VideoFrameCountStatistics {
	private final String tag;
	private static final boolean IS_ENABLE_LOG = false;
	private static final long DURATION_10_SECONDS = 10 * 1000;

	private int count = 0;
	private int instantCount = 0;
	private int displayCount = 0;

	private long last10SeconsTimeMaker = 0;
	private long firstFrameTime = 0;
	private long latestFrameTime = 0;

	public VideoFrameCountStatistics(String tag) {
		this.tag = tag;
	}

	public void onVideoFrame() {
	}
	
	public int getInstantResult(){
		return displayCount;
	}
	
	/**
	 * Times are in milliseconds. For example, 300 frames over 10000 ms give 300 × 1000 / 10000 =
	 * 30. A zero or negative span returns 0.
	 */
	public int getFinalResult(){
		long duration = latestFrameTime - firstFrameTime;
		if (duration <= 0) {
			return 0;
		}
		return (int)(count * 1000 / duration);
	}

	public void reset() {
		printFinalCount();
		count = 0;
		instantCount = 0;
		displayCount = 0;
		last10SeconsTimeMaker = 0;
		firstFrameTime = 0;
		latestFrameTime = 0;
	}
	
	public void printInstantCount() {
	}

	public void printFinalCount() {
	}

}
