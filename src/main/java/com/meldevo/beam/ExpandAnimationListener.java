/*
 * Acts when an expand animation ends. It hides plusSide, shows the menu area and starts the stored
 * animation on it, then widens the window. This is the reverse of CollapseAnimationListener, which
 * narrows the window to 50 dp and brings plusSide back.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

class ExpandAnimationListener implements AnimationListener {
    final EnrichedIncallActivity activity;
    final Animation animation;
    ExpandAnimationListener(EnrichedIncallActivity activity, Animation animation) {
        this.activity = activity;
        this.animation = animation;
    }
    @Override
    public void onAnimationStart(Animation animation) {
    }
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
    @Override
    public void onAnimationEnd(Animation animation) {

        activity.plusSide.setVisibility(View.GONE);
        activity.menuArea.setVisibility(View.VISIBLE);
        activity.menuArea.startAnimation(this.animation);
        
        final LayoutParams lp = activity.getWindow().getAttributes();
        // MATCH_PARENT lets the window span the full width now that the menu area is visible.
        lp.width =  LayoutParams.MATCH_PARENT;
        activity.getWindow().setAttributes(lp);
    }
}
