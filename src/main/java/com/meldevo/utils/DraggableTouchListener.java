/*
 * Lets the user drag a view around a RelativeLayout by moving its layout margins so the view sits
 * under the finger. attach installs the listener and prepares a Timer with a TouchIdleTask. The
 * first touch starts that task every 400 ms, and detach removes the listener and cancels the
 * timer. On each down, move or up event the view is centered on the touch point, any axis that
 * would cross the parent's inset border is pinned to that edge, and the DragStateListener is told
 * of the event. The idle task later reports the end of a drag.
 */
package com.meldevo.utils;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

public class DraggableTouchListener implements View.OnTouchListener {
	private final static String TAG = DraggableTouchListener.class.getSimpleName();
	private final View view;
	private final RelativeLayout parentLayout;
	private boolean sizesInitialized = false;
	private int viewWidth;
	private int viewHeight;
	private int parentWidth;
	private int parentHeight;
	private Rect margin;
	private Timer timer;
	private TimerTask idleTask;
	/**
	 * Index 0 flags the x axis and index 1 the y axis as out of bounds for the current event; the
	 * array also serves as the lock in onTouch.
	 */
	final boolean[] ignoreEdges = new boolean[2];
	DragStateListener listener = null;
	private boolean timerStarted = false;
	/**
	 * Read by TouchIdleTask on the timer thread to tell that touches have stopped.
	 */
	long lastTouchTime = 0L;
	boolean touchHandled = false;
	
	public DraggableTouchListener(View view, RelativeLayout parentLayout) {
		super();
		this.view = view;
		this.parentLayout = parentLayout;
		// A 3-pixel inset on every side that the view may not cross.
		margin = new Rect(3, 3, 3, 3);
	}
	
	public void setListener(DragStateListener listener) {
		this.listener = listener;
	}
	
	private void updateSizes() {
		viewHeight = view.getHeight();
		viewWidth = view.getWidth();
		parentHeight = parentLayout.getHeight();
		parentWidth = parentLayout.getWidth();
	}
	
	/**
	 * A cancelled Timer cannot be reused, so attach builds a new Timer and task each time and
	 * resets timerStarted.
	 */
	public void attach() {
		idleTask = new TouchIdleTask(this);
		timer = new Timer();
		timerStarted = false;
		view.setOnTouchListener(this);
	}
	
	public void detach() {
		
		try {
			if (view != null)
				view.setOnTouchListener(null);
			if (timer != null)
				timer.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example with parent width 1080, view width 100 and inset 3: a left margin passes only when
	 * it is above 3 and left + 106 stays below 1080, that is 4 to 973. The top test uses < where
	 * the left test uses <=, so a top of exactly 3 passes.
	 */
	private synchronized void checkIgnoreMotion(int topMargin, int leftMargin) {
		String decision = "pass";
		Log.log(TAG, " isIgnoreMotion  : topMargin: ", topMargin, " leftMargin : ", leftMargin);
		Log.log(TAG, " isIgnoreMotion  : viewHeight: ", viewHeight, " viewWidth : ", viewWidth);
		Log.log(TAG, " isIgnoreMotion  : parentHeight: ", parentHeight, " parentWidth : ", parentWidth);
		Log.log(TAG, " isIgnoreMotion  : margin top: ", margin.top, " margin.left : ", margin.left);

		ignoreEdges[1] = false;
		ignoreEdges[0] = false;

		if ((topMargin < margin.top)
			|| topMargin + viewHeight + margin.top + margin.bottom >= parentHeight) {
			ignoreEdges[1] = true;
			decision = "ignore y action";
		}

		if ((leftMargin <= margin.left)
			|| leftMargin + viewWidth + margin.left + margin.right >= parentWidth) {
			ignoreEdges[0] = true;
			decision = "ignore x action";
		}
		
		Log.log(TAG, " isIgnoreMotion  : desicion : isIgnore : message ", decision);
	}

	private boolean moveView(View v, MotionEvent event, RelativeLayout.LayoutParams params) {
		boolean isIgnore = true;

		// getRawX and getRawY are screen coordinates while the margins are relative to the parent,
		// so the view centers exactly under the finger only when the parent starts at the screen
		// origin.
		int topMargin = (int) event.getRawY() - viewHeight / 2;
		int leftMargin = (int) event.getRawX() - viewWidth / 2;

		checkIgnoreMotion(topMargin, leftMargin);

		if (!ignoreEdges[0]) {
			params.leftMargin = leftMargin;
		}
		if (!ignoreEdges[1]) {
			params.topMargin = topMargin;
		}

		// Each branch writes params back, and an out-of-bounds axis is pinned to the edge picked
		// by the unclamped margin. Example: touch x 20 with width 100 gives left -30, pinned to 3;
		// touch x 1060 gives 1010, pinned to 1080 - 100 - 3 = 977.
		if (!ignoreEdges[0] && !ignoreEdges[1]) {
			v.setLayoutParams(params);
		} else if (ignoreEdges[0] && !ignoreEdges[1]) {
			// Clamp the view to the horizontal edge it reached
			if (leftMargin <= margin.left) {
				params.leftMargin = margin.left;
			} else {
				params.leftMargin = parentWidth - viewWidth - margin.right;
			}

			v.setLayoutParams(params);
		} else if (ignoreEdges[1] && !ignoreEdges[0]) {
			// Clamp the view to the vertical edge it reached
			if (topMargin <= margin.top) {
				params.topMargin = margin.top;
			} else {
				params.topMargin = parentHeight - viewHeight - margin.bottom;
			}

			v.setLayoutParams(params);
		} else if (ignoreEdges[1] && ignoreEdges[0]) {
			if (topMargin <= margin.top) {
				params.topMargin = margin.top;
			} else {
				params.topMargin = parentHeight - viewHeight - margin.bottom;
			}
			if (leftMargin <= margin.left) {
				params.leftMargin = margin.left;
			} else {
				params.leftMargin = parentWidth - viewWidth - margin.right;
			}

			v.setLayoutParams(params);
		} else {
			isIgnore = false;
		}
		// The four branches above cover every combination of the two flags, so each event routed
		// here leaves touchHandled true.
		touchHandled = isIgnore;

		return isIgnore;
	}

	synchronized public boolean onTouch(View v, MotionEvent event) {
		boolean handled = false;
		try {
			lastTouchTime = System.currentTimeMillis();
			synchronized (ignoreEdges) {
				// The idle task starts on the first touch rather than in attach, firing at once
				// and then every 400 ms.
				if (!timerStarted) {
					timerStarted  = true;
					timer.scheduleAtFixedRate(idleTask, 0, 400);
				}
				
				if (v.getId() == view.getId()) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v
							.getLayoutParams();
					// Clearing the right and bottom alignment rules lets the left and top margins
					// place the view from the parent's top-left corner.
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);

					// Sizes are read once, on the first touch, after layout has given them values;
					// later size changes are not picked up.
					if (!sizesInitialized) {
						sizesInitialized = true;
						updateSizes();
					}
					boolean isIgnore = false;
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						isIgnore = moveView(v, event, params);
						break;
					case MotionEvent.ACTION_MOVE:
						isIgnore = moveView(v, event, params);
						break;
					case MotionEvent.ACTION_UP:
						isIgnore = moveView(v, event, params);
						break;
					}
					// Other actions, such as cancel, leave isIgnore false; this call runs on the
					// touch thread, while the idle task reports from the timer thread.
					if (listener != null) {
						listener.onDragStateChanged(isIgnore);
					}
					handled = true;
				}
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
		// True consumes the event for the dragged view; if an exception is thrown it is printed
		// and the event is reported as unhandled.
		return handled;
	}
}
