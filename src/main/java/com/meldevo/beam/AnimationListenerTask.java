/*
 * Polls the activity's sign-in frame animation and tells the activity when it has reached its last
 * frame. If the activity is not finishing and the shown frame is not the final one, the same task
 * instance is handed back to ThreadManager to run again. The activity object is shared across
 * every poll.
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;
import com.meldevo.utils.scheduling.ThreadManager;

class AnimationListenerTask extends SafeRunnable
{
    final SignInServiceActivity activity;

    AnimationListenerTask(SignInServiceActivity signInServiceActivity)
    {
        activity = signInServiceActivity;
    }

    @Override
    public void doRun()
    {
        Log.log("SignInServiceActivity: AnimationLisenerRunnable run");
        // A missing animation is reported to the activity as finished.
        if (activity.signInAnimation == null)
        {
            Log.log("SignInServiceActivity: anim == null");
            activity.onAnimationFinished();
        }
        if (!activity.isFinishing())
        {
            // The frames are compared by reference against the drawable at index count minus one,
            // for example index 4 when there are 5 frames.
            if (activity.signInAnimation.getCurrent() != activity.signInAnimation.getFrame(activity.signInAnimation
                    .getNumberOfFrames() - 1))
            {
                Log
                        .log("SignInServiceActivity: AnimationLisenerRunnable: animation"
                                + "not finished");
                ThreadManager.schedule2(this, 0, 1000);
            }
            else
            {
                Log
                        .log("SignInServiceActivity: AnimationLisenerRunnable: animation finished");
                activity.onAnimationFinished();
            }
        }
    }
}
