/*
 * Turns clicks on the keypad call and video-call buttons into onTabSelected callbacks carrying
 * TAB_CALL or TAB_VIDEO_CALL.
 */
package com.meldevo.beam.views;

import android.view.View;

import com.meldevo.beam.R;

public class KeypadTab implements View.OnClickListener
{
	public interface CallBack
	{
		public void onTabSelected(KeypadBarType content);
	}

	public enum KeypadBarType
	{
		TAB_CLOSE,
		TAB_CALL,
		TAB_VIDEO_CALL,
		TAB_NONO,
	}

	private CallBack callBack;
		
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Other view ids are ignored, as are clicks while no callBack is set.
		if (callBack == null)
		{
			return;
		}
		// Only these two ids produce a callback, so TAB_CLOSE and TAB_NONO are never sent from
		// here.
		if (id == R.id.keypad_call_button)
		{
			callBack.onTabSelected(KeypadBarType.TAB_CALL);
		}
		else if (id == R.id.keypad_video_call_button)
		{
			callBack.onTabSelected(KeypadBarType.TAB_VIDEO_CALL);
		}
	}
}
