/*
 * Acts only when a collapse animation ends. It shrinks the activity window to 50 dp wide and hides
 * the menu area. After 100 ms it posts a RestoreViewRunnable, which shows plusSide again and
 * starts the stored animation on it.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

class CollapseAnimationListener implements AnimationListener {
    final EnrichedIncallActivity activity;
    final Animation animation;
    CollapseAnimationListener(EnrichedIncallActivity activity, Animation animation) {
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
        final LayoutParams lp = activity.getWindow().getAttributes();
        // The window's width attribute is in pixels, so 50 dp is converted using the screen
        // density first.
        lp.width = TimeFormatter.dpToPx(activity, 50.0F);
        activity.getWindow().setAttributes(lp);

        activity.menuArea.setVisibility(View.GONE);
        activity.handler.postDelayed(new RestoreViewRunnable(this), 100L);
    }
}
