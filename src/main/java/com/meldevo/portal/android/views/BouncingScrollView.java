package com.meldevo.portal.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that overscrolls (bounces) at its ends and tells whether it is scrolled to its top
 * or bottom, for a pull-to-refresh wrapper.
 */
public class BouncingScrollView extends ScrollView
{
	public BouncingScrollView(Context context)
	{
		super(context);
	}

	public BouncingScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BouncingScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Lets the view overscroll at its ends and keeps its content from being clipped there.
	 */
	public void setup()
	{
		setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		setFillViewport(true);
	}

	public boolean isScrolledToTop()
	{
		return getScrollY() <= 0;
	}

	public boolean isScrolledToBottom()
	{
		View child = getChildAt(0);
		if (child == null)
			return true;
		return getScrollY() + getHeight() >= child.getHeight();
	}
}
