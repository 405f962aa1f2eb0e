/*
 * Draws a ListView that stretches vertically when the user pulls past the first or last row, or
 * when a fling stops at either end, and then lets the stretch spring back. onTouchEvent and
 * onScrollStateChanged set the shared state: overscrollScale, maxScale, pivotY, animStartTime and
 * the releasing and stretching flags. dispatchDraw reads that state on each frame, scales the
 * canvas about pivotY, and keeps calling invalidate() while an animation runs. The view registers
 * itself as its own scroll listener and forwards both callbacks to any listener set through
 * setOnScrollListener.
 */
package com.meldevo.portal.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.ListView;

public class OverlapListView extends ListView implements AbsListView.OnScrollListener {
	private OnScrollListener externalScrollListener;
	private boolean       clipChildren;
	/**
	 * Extra pixels added above and below the clip rectangle in drawChild, so child content can
	 * draw past its row bounds when clipChildren is set.
	 */
	private int           clipTopMargin    = 30;
	private int           clipBottomMargin = 30;
	private boolean       overscrollEnabled;
	/**
	 * Vertical scale of the content; 0 means no stretch or release is in progress, and only values
	 * above 1 change the drawing.
	 */
	private float         overscrollScale  = 0.0f;
	private long          animStartTime;
	private int           lastScrollState;
	private float         maxScale;
	private int           scrollRange;
	private int           scrollExtent;
	private boolean       extentsCached;
	private final Interpolator interpolator = new DecelerateInterpolator();
	private boolean       releasing        = false;
	private boolean       stretching       = false;
	private float         pivotY           = 0.0f;
	/**
	 * -1 marks an unset Y. dragStartY is taken on the first move of a gesture, pressStartY on
	 * press or on first reaching an edge, and both are reset when the gesture ends.
	 */
	private float         dragStartY       = -1.0f;
	private float         pressStartY      = -1.0f;

	public OverlapListView(Context context) {
		super(context);
		init(context);
	}

	public OverlapListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public OverlapListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Goes to super directly because the override below only stores the caller's listener, so
		// the view's own fling detection keeps running alongside it.
		super.setOnScrollListener(this);
		// The stretch is on only below API level 11, and disableOverscroll can also turn it off.
		if (Build.VERSION.SDK_INT >= 11) {
			overscrollEnabled = false;
		} else {
			overscrollEnabled = true;
		}
	}

	/** 
	 * Disables the 'pull-down' stretch effect.
	 */
	public void disableOverscroll() {
		overscrollEnabled = false;
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		externalScrollListener = listener;
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		if (overscrollEnabled) {
			long t;
			if (releasing) {
				t = System.currentTimeMillis() - animStartTime;
				if (t < 300) {
					// Eases from maxScale back to 1 over 300 ms; e.g. maxScale 1.1 at t = 150
					// gives interpolation 0.75 and a scale of 1 + 0.1 × 0.25 = 1.025.
					overscrollScale = (maxScale - 1.0f) * (1.0f - interpolator.getInterpolation(t / 300.0f)) + 1.0f;
				} else {
					// Setting 0 rather than 1 marks the animation finished, which
					// onScrollStateChanged requires before it starts a new edge stretch.
					overscrollScale = 0;
					releasing = false;
				}
			} else if (stretching) {
				/*
				 * Started when a fling comes to rest at the first or last
				 * element; the stretch is followed by a release animation
				 */
				t = System.currentTimeMillis() - animStartTime;
				if (t < 200) {
					// Grows from 1 toward maxScale over 200 ms, then hands over to the release
					// phase with a fresh start time.
					overscrollScale = 1.0f + (maxScale - 1.0f) * interpolator.getInterpolation(t / 200.0f);
				} else {
					stretching = false;
					releasing = true;
					animStartTime = System.currentTimeMillis();
				}
			}

			int saveCount = canvas.save();
			if (overscrollScale > 1.0) {
				Matrix m = canvas.getMatrix();
				// Scales only Y, about the top or bottom edge, so that edge stays in place and the
				// rows spread away from it.
				m.postScale(1.0f, overscrollScale, 0.0f, pivotY);
				canvas.setMatrix(m);
			}
			super.dispatchDraw(canvas);

			canvas.restoreToCount(saveCount);
			if (releasing || stretching) {
				// Requests the next frame, which drives the time-based animation until both flags
				// clear.
				invalidate();
			}
		} else {
			super.dispatchDraw(canvas);
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (clipChildren) {
			Rect r = canvas.getClipBounds();
			r.bottom += clipBottomMargin;
			r.top -= clipTopMargin;

			canvas.clipRect(r);
			// Requires each child to be a ViewGroup whenever clipChildren is set; clipping inside
			// the child is turned off as well.
			ViewGroup vg = (ViewGroup) child;
			vg.setClipChildren(false);
			vg.setClipToPadding(false);
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = false;

		try {
			if (!overscrollEnabled) {
				consumed = super.onTouchEvent(event);
			} else {
				float pullDistance, pullUnit;
				// Extents are measured at the start of each gesture; the end checks use the larger
				// of the cached and current extent.
				if (!extentsCached || event.getAction() == MotionEvent.ACTION_DOWN) {
					scrollExtent = computeVerticalScrollExtent();
					scrollRange = computeVerticalScrollRange();
					extentsCached = true;
				}
	
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					if (pressStartY == -1) {
						pressStartY = event.getY();
					}
				} else if (action == MotionEvent.ACTION_MOVE) {
					if (dragStartY < 0) {
						dragStartY = event.getY();
					}
	
					int scrollY = computeVerticalScrollOffset();	// first element iff 0
					float dragY = (event.getY() - dragStartY);		// <0 @ bottom, >0 @ top
	
					if (scrollY == 0 && dragY > 0) {
						// At top of list
						if (pressStartY == -1) {
							pressStartY = event.getY();
						}
						// Top edge: the scale grows by 0.2 for every 800 px pulled since
						// pressStartY, so a 200 px pull gives 1.05, pivoting on the view's top.
						pullDistance = event.getY() - pressStartY;
						pullUnit = 800.0f;
						overscrollScale = (float) (1.0 + (pullDistance / pullUnit) * 0.2f);
						pivotY = getTop();
						invalidate();
					} else if ((scrollY + Math.max(scrollExtent, computeVerticalScrollExtent())) >= scrollRange
							&& dragY < 0) {
						// At bottom of list
						if (pressStartY == -1) {
							pressStartY = event.getY();
						}
						// An upward pull is negative, so abs() gives the distance; the same 800 px
						// rule applies, with the pivot on the bottom edge.
						pullDistance = Math.abs(event.getY() - pressStartY);
						pullUnit = 800;
						overscrollScale = (float) (1.0 + (pullDistance / pullUnit) * 0.2f);
						pivotY = getBottom();
						invalidate();
					}
				} else {
					// Any action other than down or move, such as up or cancel, ends the pull, and
					// a nonzero scale becomes the peak of a release animation.
					if (overscrollScale > 0) {
						releasing = true;
						animStartTime = System.currentTimeMillis();
						maxScale = overscrollScale;
					}
					dragStartY = -1.0f;
					pressStartY = -1.0f;
					invalidate();
				}
				// The list still receives every event, so normal scrolling goes on while the
				// stretch is drawn.
				consumed = super.onTouchEvent(event);
			}
		} catch (Exception ex) {
			// Any exception is printed and swallowed, and the event is then reported as not
			// consumed.
			ex.printStackTrace();
		}
		return consumed;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (externalScrollListener != null)
			externalScrollListener.onScrollStateChanged(view, scrollState);
		// A fling that comes to rest (FLING then IDLE) at either end, with no pull or release
		// animating, starts an automatic 200 ms stretch to 1.05 followed by the release.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING && overscrollScale == 0.0f) {
			int scrollY = computeVerticalScrollOffset();
			if (scrollY == 0) {
				stretching = true;
				animStartTime = System.currentTimeMillis();
				maxScale = 1.05f;
				pivotY = getTop();
				invalidate();
			} else if ((scrollY + Math.max(scrollExtent, computeVerticalScrollExtent())) >= scrollRange) {
				stretching = true;
				animStartTime = System.currentTimeMillis();
				maxScale = 1.05f;
				pivotY = getBottom();
				invalidate();
			}
		}
		// Stored after the check so that the next call compares against the previous state.
		lastScrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (externalScrollListener != null)
			externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
}
