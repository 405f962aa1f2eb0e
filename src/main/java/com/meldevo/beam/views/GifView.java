/*
 * Plays a Movie scaled down to fit the measure limits and centred in the view. Each onDraw
 * advances the frame from the uptime clock and, while visible, asks for the next frame. Playback
 * runs one loop and pauses when the time wraps. A click toggles pause and restarts from frame
 * zero. The visibility and screen callbacks update the flag that decides whether redraws are
 * scheduled.
 */
package com.meldevo.beam.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.meldevo.utils.Log;

public class GifView extends View implements View.OnClickListener {
	private Movie movie;
	private long startTime;
	private int currentTime;
    private int previousTime;
	/**
	 * Read in onDraw and flipped by clicks and by updateTime.
	 */
	private volatile boolean paused = false;
	private int drawWidth;
	private int drawHeight;
	private float offsetX;
	private float offsetY;
	private float scale;
	private boolean visible = true;
	
	public GifView(Context context) {
		super(context);
		currentTime = 0;
        previousTime = 0;
		// clicking the view toggles the animation pause
		setOnClickListener(this);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		currentTime = 0;
        previousTime = 0;
		paused = false;
		setOnClickListener(this);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		currentTime = 0;
        previousTime = 0;
		paused = false;
		setOnClickListener(this);
	}

	public void setMovie(Movie gif) {
		movie = gif;
		// Triggers onMeasure again, so the size and scale are worked out for the new movie.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie != null) {
			int movieWidth = movie.width();
			int movieHeight = movie.height();

			float scaleH = 1f;
			float scaleW = 1f;

			// The scale only ever shrinks. For example, an 800x300 movie with an 800x600 limit on
			// 400: scaleW=2, scaleH=1, scale=0.5, giving 400x150. A movie that already fits keeps
			// scale 1 and is not enlarged.
			if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
				int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
				if (movieWidth > maximumWidth) {
					scaleW = (float) movieWidth / (float) maximumWidth;
				}
			}

			if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
				int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
				if (movieHeight > maximumHeight) {
					scaleH = (float) movieHeight / (float) maximumHeight;
				}
			}

			scale = 1f / Math.max(scaleW, scaleH);
			
			drawWidth = (int) (movieWidth * scale);
			drawHeight = (int) (movieHeight * this.scale);

			setMeasuredDimension(drawWidth, drawHeight);
		} else {
			// Without a movie, the view takes only its suggested minimum size.
			setMeasuredDimension(getSuggestedMinimumWidth(),
					getSuggestedMinimumHeight());
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

	    // Centres the drawn frame if the final size is bigger than the measured one. For example,
	    // a width of 500 with drawWidth 400 gives offsetX 50.
	    offsetX = (getWidth() - drawWidth) / 2.f;
	    offsetY = (getHeight() - drawHeight) / 2.f;
	    visible = (getVisibility() == View.VISIBLE);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (movie != null) {
			if (!paused) {
                updateTime();
				drawFrame(canvas);
				// Each drawn frame schedules the next one, which keeps the animation running while
				// it is unpaused and visible.
				scheduleRedraw();
			} else {
				drawFrame(canvas);
			}
		}
	}
	
	@SuppressLint("NewApi")
	private void scheduleRedraw() {
		if (visible) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				postInvalidateOnAnimation();
			} else {
				invalidate();
			}
		}
	}
	
	private void updateTime() {
		long now = SystemClock.uptimeMillis();
		
		// A startTime of 0 marks a restart. It is set from the first draw after a click.
		if (startTime == 0) {
			startTime = now;
			currentTime = 0;
		}

        int animdDuration = movie.duration();

		if (animdDuration == 0) {
            // A movie reporting zero duration is treated as lasting 1000 ms, which avoids a modulo
            // by zero.
            animdDuration = 1000;
		}

        previousTime = currentTime;
		currentTime = (int) ((now - startTime) % animdDuration);

        // the animation wrapped around, stop after one loop
        if (previousTime > currentTime) {
            paused = true;
        }
	}

	private void drawFrame(Canvas canvas) {
        movie.setTime(currentTime);
	    canvas.save(Canvas.MATRIX_SAVE_FLAG);
	    // The canvas is scaled, so the offsets are divided by scale to land in view pixels. For
	    // example, offsetX 50 at scale 0.5 is passed as 100.
	    canvas.scale(scale, scale);
	    movie.draw(canvas, offsetX / scale, offsetY / scale);
	    canvas.restore();
	}

	@Override
	@SuppressLint("NewApi")
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
		// Turning the screen off stops scheduling redraws. Turning it on restarts them.
		visible = (screenState == SCREEN_STATE_ON);
		scheduleRedraw();
	}

	@Override
	@SuppressLint("NewApi")
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		visible = (visibility == View.VISIBLE);
		scheduleRedraw();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		visible = (visibility == View.VISIBLE);
		scheduleRedraw();
	}
	
	@Override
	public void onClick(View v) {
		paused = !paused;
		Log.log("GifView: onClick: mPaused=", paused);
		// Resetting startTime makes playback start again from frame zero on resume, not from where
		// it was paused.
		startTime = 0;
		scheduleRedraw();
	}
}
