/*
 * A ScrollView whose scrolling can be switched off. While it is disabled it never intercepts
 * touches from its children and declines a gesture at ACTION_DOWN, so drags pass through without
 * scrolling.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class LockableScrollView extends ScrollView
{
	// true if we can scroll (not locked)
	// false if we cannot scroll (locked)
	private boolean scrollEnabled = true;
	
	
	public LockableScrollView(Context context)
	{
		super(context);
	}
	
	public LockableScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public LockableScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	
	public void setScrollEnabled(boolean value)
	{
		scrollEnabled = value;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean r = true;
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN: 
				if (scrollEnabled)
				{
					r = super.onTouchEvent(event);
				}
				else
				{
					// Returning false on the down event means this view gets no further events of
					// that gesture. Its later moves therefore never reach the default branch.
					r = false;
				}
				break;
				
			default:
				r = super.onTouchEvent(event);
				break;
		}
		
		return r;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		boolean r = false;
		// While disabled, children keep every gesture, because the scroll view never takes over a
		// drag.
		if (scrollEnabled)
		{
			r = super.onInterceptTouchEvent(ev);
		}
		
		return r;
	}
}
