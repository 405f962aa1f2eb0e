/*
 * Self-rescheduling poll that mirrors a VideoCallActivity's call health in its network-issue area.
 * While health is not 1, it shows a low or medium icon with a pulsing glow and runs again every
 * 3000 ms. When health is 1, it switches to the high icon. After health has stayed at 1 for more
 * than 3000 ms, it stops the check and fades the area out. goodSince keeps the start of the good
 * stretch between runs, so the same instance must be the one reposted.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.meldevo.portal.android.views.AnimationListenerHideWhenOver;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

import java.lang.ref.WeakReference;

class RefreshQualityAreaTask extends SafeRunnable {
    private final WeakReference activityRef;
    private long goodSince;

    public RefreshQualityAreaTask(VideoCallActivity activity) {
        activityRef = new WeakReference(activity);
    }

    @Override
    public void doRun() {
        if (activityRef == null)
            return;
        VideoCallActivity activity = (VideoCallActivity)activityRef.get();
        if (activity == null) {
            return;
        }
        try {
	        // A missing session or a finishing activity ends polling at once and hides the area.
	        if (activity.currentSession == null || activity.isFinishing()) {
	            Log.logDebug(new Object[] {
	                "VideoCallActivity: RefreshQualityAreaRunnable: voiceSession is null or finishing activity"
	            });
	            activity.networkIssueArea.setVisibility(View.GONE);
	            activity.stopNetworkCheck();
	            return;
	        }
	        activity.networkIssueArea.clearAnimation();
	        int health = activity.currentSession.getCallHealth();
	        Log.logDebug(new Object[] {
	            "VideoCallActivity: RefreshQualityAreaRunnable: callHealth=", Integer.valueOf(health)
	        });
	        if (health != 1) {
	            // Any bad reading resets the good stretch, so recovery has to start over.
	            goodSince = 0L;
	            activity.networkIssueArea.setVisibility(View.VISIBLE);
	            int drawableId = R.drawable.icon_quality_low;
	            if (health == 2)
	            	drawableId = R.drawable.icon_quality_medium;
	            activity.networkIssueText.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId,0);
	            if (activity.pulseAnimation == null)
	                activity.pulseAnimation = AnimationUtils.loadAnimation(activity, R.anim.glow);
	            activity.pulseAnimation.reset();
	            // REVERSE and INFINITE, so the glow pulses back and forth
	            // until it is cleared.
	            activity.pulseAnimation.setRepeatMode(Animation.REVERSE);
	            activity.pulseAnimation.setRepeatCount(Animation.INFINITE);
	            activity.networkIssueText.startAnimation(activity.pulseAnimation);
	            activity.handler.postDelayed(this, 3000L);
	            return;
	        }
	        activity.networkIssueText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_quality_high, 0);
	        activity.networkIssueText.clearAnimation();
	        activity.networkIssueArea.setVisibility(View.VISIBLE);
	        // The first good reading only records the time and checks again in 3000 ms; for
	        // example, good at t=0 and again at t=3500 gives 3500 > 3000, so the area fades.
	        if (goodSince == 0L) {
	            goodSince = System.currentTimeMillis();
	            activity.handler.postDelayed(this, 3000L);
	            return;
	        }
	        if (System.currentTimeMillis() - goodSince > 3000L) {
	            activity.stopNetworkCheck();
	            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fadeout);
	            animation.setAnimationListener(new AnimationListenerHideWhenOver(activity.networkIssueArea));
	            activity.networkIssueArea.startAnimation(animation);
	        }
        } catch (Exception ex) {
        	// Any failure stops further polling instead of rescheduling.
        	ex.printStackTrace();
        	activity.stopNetworkCheck();
        }
    }
}
