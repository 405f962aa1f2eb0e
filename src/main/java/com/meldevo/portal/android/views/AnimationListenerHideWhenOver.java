package com.meldevo.portal.android.views;

import android.view.View;
import android.view.animation.Animation;

/**
 * Animation listener that hides (GONE) its view once the animation is over.
 */
public class AnimationListenerHideWhenOver implements Animation.AnimationListener
{
	private final View view;

	public AnimationListenerHideWhenOver(View view)
	{
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		if (view != null)
			view.setVisibility(View.GONE);
	}
}
