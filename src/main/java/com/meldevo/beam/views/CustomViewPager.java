/*
 * ViewPager that treats any HorizontalScrollView child as scrollable, so drags over such children
 * reach the child instead of turning pages.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class CustomViewPager extends ViewPager 
{
	private int scrollMode = 0;
	
	public void setScrollMode(int mode){
		this.scrollMode = mode;
	}
	
	public int getScrollMode(){
		return this.scrollMode;
	}
	
	public CustomViewPager(Context context) 
	{
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// Returning true for a HorizontalScrollView, whatever its scroll position, keeps the pager
		// from taking the horizontal drag.
		if (v instanceof HorizontalScrollView) {
			return true;
		}
		return super.canScroll(v, checkV, dx, x, y);
	}

}
