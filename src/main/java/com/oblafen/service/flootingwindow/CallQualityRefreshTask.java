/*
 * Polls a VideoCallActivity's call health and drives its quality indicator, reposting itself on
 * the activity's handler with a 3000 ms delay while the call is unhealthy or a healthy stretch has
 * just begun. A health of 1 shows the high icon and, once the healthy stretch has lasted long
 * enough, fades the area out. Other values show a medium or low icon with a looping glow. The
 * activity is held weakly, so a pending post doesn't keep it alive.
 */
package com.oblafen.service.flootingwindow;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.meldevo.beam.R;
import com.meldevo.portal.android.views.AnimationListenerHideWhenOver;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

class CallQualityRefreshTask extends com.meldevo.utils.SafeRunnable
{
    private final WeakReference videoCallRef;
    /**
     * Wall-clock time of the first healthy reading in the current healthy stretch; 0 means no
     * stretch has started.
     */
    private long firstHealthyTime;

    public CallQualityRefreshTask(VideoCallActivity videoCall)
    {
        this.videoCallRef = new WeakReference(videoCall);
    }

    public void doRun()
    {
        VideoCallActivity video = (VideoCallActivity)this.videoCallRef.get();
        try {

            // The activity has already been collected, so there is nothing to update and no
            // repost, and polling stops.
            if (video == null){
                return;
            }

            // Without a session the area is hidden and passed to hideQualityArea, and no repost
            // happens.
            if (video.voiceSession == null)
            {
                Log.logDebug("VideoCallActivity: RefreshQualityAreaRunnable: voiceSession is null or finishing activity");

                video.qualityArea.setVisibility(View.GONE);
                video.hideQualityArea();
                return;
            }
            video.qualityArea.clearAnimation();

            int callHealth = video.voiceSession.getCallHealth();
            Log.logDebug(new Object[] { "VideoCallActivity: RefreshQualityAreaRunnable: callHealth=", Integer.valueOf(callHealth) });
            long curTime;
            if (callHealth == 1)
            {
                video.qualityText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_quality_high, 0);
                video.qualityText.clearAnimation();
                video.qualityArea.setVisibility(View.VISIBLE);
                // A healthy call keeps the indicator visible for three seconds before fading it out
                if (this.firstHealthyTime == 0L)
                {
                    this.firstHealthyTime = System.currentTimeMillis();
                    video.handler.postDelayed(this, 3000L);
                }
                else
                {
                    curTime = System.currentTimeMillis();
                    // Example: a first healthy reading at time T posts a rerun for T+3000. That
                    // run sees more than 3000 ms elapsed, so it fades the area and posts nothing
                    // more.
                    if (curTime - this.firstHealthyTime > 3000L)
                    {
                        video.hideQualityArea();
                        Animation fadeOut = AnimationUtils.loadAnimation(video.activity, R.anim.fadeout);
                        fadeOut.setAnimationListener(new AnimationListenerHideWhenOver(video.qualityArea));
                        video.qualityArea.startAnimation(fadeOut);
                    }
                }
                return;
            }

                // Any non-healthy reading resets the timer, so the next healthy reading starts a
                // fresh three-second count.
                this.firstHealthyTime = 0L;
                video.qualityArea.setVisibility(View.VISIBLE);
                // Health 2 picks the medium icon; every other value here, such as 0 or 3, picks
                // the low icon.
                int qualityIcon = (callHealth == 2) ? R.drawable.icon_quality_medium : R.drawable.icon_quality_low;
                video.qualityText.setCompoundDrawablesWithIntrinsicBounds(0, 0, qualityIcon, 0);
                if (video.glowAnimation == null)
                    video.glowAnimation = AnimationUtils.loadAnimation(video.activity, R.anim.glow);
                video.glowAnimation.reset();
                video.glowAnimation.setRepeatMode(Animation.REVERSE);
                video.glowAnimation.setRepeatCount(Animation.INFINITE);
                video.qualityText.startAnimation(video.glowAnimation);
                video.handler.postDelayed(this, 3000L);

        } catch (Exception e) {

            e.printStackTrace();
            video.hideQualityArea();
        }
    }
}
