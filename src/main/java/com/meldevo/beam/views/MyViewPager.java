package com.meldevo.beam.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose touch swiping can be turned off. Page changes made from code still work.
 */
public class MyViewPager extends ViewPager
{
	public MyViewPager(Context context)
	{
		this(context, null);
	}

	public MyViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	// true if swiping between pages is allowed
	private boolean swipeEnabled = true;

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (swipeEnabled)
		{
			return super.onTouchEvent(event);
		}

		// swiping disabled: don't switch between pages
		return false;
	}

	/**
	 * Returning false here also leaves the touches to child views rather than the pager.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (swipeEnabled)
		{
			return super.onInterceptTouchEvent(event);
		}

		// swiping disabled: don't switch between pages
		return false;
	}

	// set whether swiping between pages is allowed
	public void setSwipeEnabled(boolean enabled)
	{
		this.swipeEnabled = enabled;
	}
}
