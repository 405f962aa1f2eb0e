package com.meldevo.portal.android.views;

import android.app.Activity;
import android.view.animation.Animation;

/**
 * Animation listener that finishes its activity once the animation is over.
 */
public class FinishActivityAnimationListener implements Animation.AnimationListener
{
	private final Activity activity;

	public FinishActivityAnimationListener(Activity activity)
	{
		this.activity = activity;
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
		if (activity != null && !activity.isFinishing())
			activity.finish();
	}
}
