/*
 * Runs the sign-in AnimationDrawable once, may play a sound, then schedules an
 * AnimationListenerTask through ThreadManager.
 */
package com.meldevo.beam;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.utils.SafeRunnable;
import com.meldevo.utils.scheduling.ThreadManager;

class SignInAnimationStartRunnable extends SafeRunnable
{
	final SignInAnimationRunnable owner;
	final Drawable frame;

	SignInAnimationStartRunnable(SignInAnimationRunnable owner, Drawable frame)
	{
		this.owner = owner;
		this.frame = frame;
	}

	@Override
	public void doRun()
	{
		// The cast holds because SignInAnimationRunnable only posts this for an AnimationDrawable.
		owner.activity.signInAnimation = (AnimationDrawable) frame;
		owner.activity.signInAnimation.setOneShot(true);
		owner.activity.signInAnimation.start();

		// Sound plays only when the animation was not skipped, this is not a restart, and sound is
		// enabled.
		if (!owner.activity.animationSkipped && !owner.activity.isRestart && owner.activity.soundEnabled)
		{
			SoundEffectController.getInstance().playIMSound(13);
		}

		// AnimationListenerTask receives the activity; schedule2 is called with 0 and 1000.
		ThreadManager.schedule2(new AnimationListenerTask(owner.activity), 0, 1000);
	}
}
