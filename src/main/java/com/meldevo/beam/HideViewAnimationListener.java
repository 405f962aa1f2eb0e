/*
 * Hides a view when its animation ends and sets the keypad top bar background's selected state to
 * the flag given at construction.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;

final class HideViewAnimationListener implements Animation.AnimationListener {
	final DialerInCallActivity activity;
	final View view;
	final boolean visible; 
	public HideViewAnimationListener(DialerInCallActivity dialerInCallActivity, boolean visible,View view){
		activity = dialerInCallActivity;
		this.view = view;
		this.visible = visible;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// INVISIBLE rather than GONE keeps the view's space in the layout.
		view.setVisibility(View.INVISIBLE);
		activity.keypadTopBarBackground.setSelected(visible);
	}
}
