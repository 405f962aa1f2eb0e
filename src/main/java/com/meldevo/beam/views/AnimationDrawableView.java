/*
 * Plays a frame animation by drawing one bitmap resource per draw pass. While running, each onDraw
 * takes the next resource id from the frames list, decodes it, draws it at the top-left corner and
 * requests another draw. When the frames are used up, it marks itself finished, tells the finish
 * listener and keeps showing the last list entry.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class AnimationDrawableView extends View {
	
	private ArrayList frames;
	private int frameIndex;
	private int frameCount;
	boolean finished;
	private AnimationOnFinishLisener onFinishListener;
	private boolean running;
	Paint paint;
	
	public AnimationDrawableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * frameCount must not exceed the list size. Once frameIndex reaches frameCount, every further
	 * call reports the finish to the listener again and returns the last list entry.
	 */
	private int nextFrame() {
		int resId;
		if(frameCount > frameIndex) {
			resId = (Integer)frames.get(frameIndex);
			frameIndex++;
			}
		else {
			finished = true;
			if(onFinishListener != null)
				onFinishListener.onAnimationFinish();
			resId = (Integer)frames.get(frames.size()-1);
			}

		return resId;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if(running) {
			int resId = nextFrame();
		    // Each pass decodes the resource anew; no decoded bitmap is kept between frames.
		    canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), resId), 0, 0, paint);
		    // Stopping invalidate after the end ends the redraw loop, so later draws happen only
		    // when something else invalidates the view.
		    if(!finished)
		    	invalidate();	    
			}
		
		super.onDraw(canvas);
	}
	
}
