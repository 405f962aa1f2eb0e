/*
 * Wraps a call to the activity's startSignIn so that sign-in can be posted or scheduled as a
 * runnable.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class SignInStartRunnable extends SafeRunnable
{
	final SignInServiceActivity activity;

	SignInStartRunnable(SignInServiceActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void doRun()
	{
		activity.startSignIn();
	}
}
