/*
 * Hides the arrow images when an animation starts and the main animation image when it ends. At
 * the end, unless the canceled flag is set, it hands the stored intent to
 * VideoCallFullscreenActivity.showFromIntent and finishes the current activity.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;

import com.meldevo.utils.Log;

class ArrowAnimationListener
    implements android.view.animation.Animation.AnimationListener
{
    private final Activity activity;
    /**
     * Not set anywhere in this class. When it is true at animation end, the fullscreen hand-off
     * and the finish are skipped, and only the image is hidden.
     */
    boolean canceled;
    private final Intent intent;

    public ArrowAnimationListener(Activity activity, Intent intent)
    {
        this.activity = activity;
        this.intent = intent;
    }

    public void onAnimationEnd(Animation animation)
    {
        Log.log(new Object[] {
            "RotateScreenActivity: onAnimationFinish: isCanceled=", Boolean.valueOf(canceled)
        });
        View view = activity.findViewById(R.id.animation_image);
        view.setVisibility(View.GONE);
        if(!canceled)
        {
            VideoCallFullscreenActivity.showFromIntent(activity, intent);
            // Finishing right after launching the fullscreen screen replaces this activity, so it
            // does not stay in the back stack.
            activity.finish();
        }
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
        View redArrows = activity.findViewById(R.id.animation_image_arrows_red);
        View whiteArrows = activity.findViewById(R.id.animation_image_arrows_white);
        redArrows.setVisibility(View.GONE);
        whiteArrows.setVisibility(View.GONE);
    }
}
