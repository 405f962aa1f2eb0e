package com.meldevo.beam.PinnedHeaderListView;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A listview that scrolls a pending item into view when its children are laid out.
 */

public class AutoScrollListView extends ListView 
{
	/**
	 * -1 means no scroll is pending; any other value is the adapter position handled on the next
	 * layout pass.
	 */
	private int _pendingScroll = -1;
	private boolean _smoothScroll;

	public AutoScrollListView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	public AutoScrollListView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public AutoScrollListView(Context context) 
	{
		super(context);
	}

	/**
	 * Scrolls the pending item into view, a third of the way down the list,
	 * unless it is already visible.
	 */

	 @Override
	 protected void layoutChildren() 
	 {
		 super.layoutChildren();

		 if (_pendingScroll != -1) 
		 {
			 int pos = _pendingScroll;
			 _pendingScroll = -1;                           // Cancel this scroll
			 // The +1 treats the first, possibly half-hidden row as off-screen, so a target there
			 // still gets scrolled to.
			 int firstVisiblePosition = getFirstVisiblePosition() + 1;
			 int lastVisiblePosition = getLastVisiblePosition();
			 if (pos < firstVisiblePosition || pos > lastVisiblePosition) 
			 {
				 // Offset a third of the way down the list
				 int scrollHeight = (int) (getHeight() * 0.33f);
				 if (!_smoothScroll) 
				 {
					 setSelectionFromTop(pos, scrollHeight);
					 // Lay out again so the new selection takes effect
					 super.layoutChildren();
				 } 
				 else 
				 {
					 // 1. Ensure the target position is not too far off-screen
					 int jumpLength = (lastVisiblePosition - firstVisiblePosition) * 2;
					 if (pos < firstVisiblePosition) 
					 {
						 // Jumps to within twice the visible span of the target so the smooth
						 // scroll stays short. E.g. rows 50..60 visible, target 5: span 18,
						 // jumpPos 23, which is selected first.
						 int jumpPos = jumpLength + pos;
						 // Clamp to the last item.
						 if (jumpPos >= getCount()) jumpPos = getCount() - 1;
						 if (jumpPos < firstVisiblePosition) 
						 {
							 setSelection(jumpPos);
							 // Causes another layout pass
							 super.layoutChildren();
						 }
					 } 
					 else 
					 {
						 int jumpPos = pos - jumpLength;
						 if (jumpPos < 0) jumpPos = 0;
						 if (jumpPos > lastVisiblePosition) 
						 {
							 setSelection(jumpPos);
							 // Causes another layout pass
							 super.layoutChildren();
						 }
					 }

					 // 2. Smooth scroll to the target position
					 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
					 {
						 // Only Honeycomb and later can smooth scroll to an offset from the top.
						 smoothScrollToPositionFromTop(pos, scrollHeight);
					 } 
					 else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) 
					 {
						 int firstPosition = getFirstVisiblePosition();
						 int lastPosition = getLastVisiblePosition();
						 if (pos < firstPosition) 
						 {
							 smoothScrollToPosition(pos);
						 } 
						 else 
						 {
							 // smoothScrollToPosition only brings a row into view, so aim about a
							 // screen past pos to leave pos near the top. E.g. rows 0..9 visible,
							 // pos 30: target 37.
							 smoothScrollToPosition(pos + lastPosition - firstPosition - 2);
						 }
					 } 
					 else 
					 {
						 // smoothScrollToPosition api does not exist
						 setSelectionFromTop(pos, scrollHeight);
					 }
				 }
			 }
		 }
	 }
	
}
