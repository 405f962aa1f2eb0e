/*
 * Starts the sign-in animation when the image view holds an AnimationDrawable. Otherwise it marks
 * the animation as skipped and reports it finished at once.
 */
package com.meldevo.beam;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class SignInAnimationRunnable extends SafeRunnable
{
	final SignInServiceActivity activity;
	final ImageView animatedView;

	SignInAnimationRunnable(SignInServiceActivity activity, ImageView animatedView)
	{
		this.activity = activity;
		this.animatedView = animatedView;
	}

	@Override
	public void doRun()
	{
		final Drawable frame = animatedView.getDrawable();

		// The instanceof test already fails for null, so any drawable that is not an animation
		// takes this path.
		if ((frame == null) || !(frame instanceof AnimationDrawable))
		{
			Log.log("SignInServiceActivity : startAnimation: not animation drawable!");

			activity.animationSkipped = true;

			activity.onAnimationFinished();
		}
		else
		{
			activity.animationSkipped = false;

			// animationSkipped is cleared first, because the delayed start checks it before
			// playing sound; the start waits 800 ms.
			animatedView.postDelayed(new SignInAnimationStartRunnable(this, frame), 800);
		}
	}
}
