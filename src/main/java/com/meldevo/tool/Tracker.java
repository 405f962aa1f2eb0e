/*
 * Turns a burst of requests into delayed, spaced-out callback runs. A Timer polls updateSpeed
 * every minimum delay, starting at once. When requests have arrived and no run is pending, it
 * turns the request rate since the last window into a delay, clamps it between the minimum and
 * maximum, and schedules a single canExecute. Requests that arrive while a run is pending keep
 * counting toward the next window. newRequest, updateSpeed and canExecute all lock the instance,
 * so the callback runs on the timer thread while holding that lock.
 */
package com.meldevo.tool;

import com.meldevo.utils.Log;

import java.util.Timer;
import java.util.TimerTask;

public class Tracker {
	private final double NORMAL_SPEED = 0.1;
	private final static String TAG = Tracker.class.getSimpleName();
	public static final long DEFAULT_MIN_DELAY = 1000L;
	public static final long DEFAULT_MAX_DELAY = 60000L;
	private long mMinDelay = DEFAULT_MIN_DELAY;
	private long mMaxDelay = DEFAULT_MAX_DELAY;
	private long mAverageDelay;
	private Timer mTimer;
	private TimerTask mSpeedTask;
	private TimerTask mNextSchedule = null;
	private long mRequest;
	private long mStartTimestamp;
	
	private Callback mCallback;

	public interface Callback {

		public void execute();
	}
	
	/**
	 * Lets a caller pick the clamp range; the minimum also becomes the poll period through init.
	 */
	private Tracker(long minDelay, long maxDelay, Callback callback) {
		
		mTimer = new Timer();
		mSpeedTask = new TimerTask() {
			@Override
			public void run() {
				updateSpeed();
			}
		};
		mMinDelay = minDelay;
		mMaxDelay = maxDelay;
		init(callback);
	}
	
	public Tracker(Callback callback) {
		
		mTimer = new Timer();
		mSpeedTask = new TimerTask() {
			@Override
			public void run() {
				updateSpeed();
			}
		};
		init(callback);
	}

	private void init(Callback callback) {
		
		mStartTimestamp = System.currentTimeMillis();
		mCallback = callback;
		// The poll period equals the minimum delay, so the request count is checked at most once
		// per mMinDelay.
		mTimer.schedule(mSpeedTask, 0, mMinDelay);
	}

	public synchronized void newRequest() {
		
		mRequest ++;
	}
	
	public synchronized void release() {

		Log.log(TAG, " release: this = ", toString());
		mSpeedTask.cancel();
		mSpeedTask = null;
		mTimer.cancel();
		mTimer = null;
	}

	final synchronized void updateSpeed() {

		if (mNextSchedule == null && mRequest > 0) {
			long now = System.currentTimeMillis();
			// Whole seconds since the window started; under one second t is 0, so speed becomes
			// infinite and the delay clamps to the maximum.
			long t = (now - mStartTimestamp) / 1000;
		
			// A higher request rate results in a longer delay before the callback runs
			double speed = (double) mRequest / t;
			// Example: 5 requests over 10 s give speed 0.5 per second and delay 0.5 / 0.1 * 1000 =
			// 5000 ms, which lies inside 1000 to 60000, so the run waits 5 s.
			long delay = (long) (speed / NORMAL_SPEED * 1000);
			long finalDelay = ((delay < mMinDelay) ? mMinDelay : ((delay > mMaxDelay) ? mMaxDelay : delay));
			// Each new delay is averaged with the previous value, so 3000 then 5000 gives 4000;
			// the result is only logged.
			mAverageDelay = mAverageDelay == 0L ? finalDelay : (mAverageDelay + finalDelay) / 2;
			Log.log(TAG, " updateSpeed: counter = ", mRequest, " t = ", t, " speed = ", speed, " delay = ", delay,
					" finalDelay = ", finalDelay, " averageDelay = ", mAverageDelay);
			// The window is reset here, not in canExecute, so time spent waiting for a pending run
			// counts toward the next rate.
			mStartTimestamp = now;
			mRequest = 0;
			mNextSchedule = new TimerTask() {
				@Override
				public void run() {
					canExecute();
				}
			};
			mTimer.schedule(mNextSchedule, finalDelay);
		}
	}

	final synchronized void canExecute() {

		Log.log(TAG, " canExecute:");
		mCallback.execute();
		// Clearing this after the callback returns lets updateSpeed schedule the next run.
		mNextSchedule = null;
	}
	
}
