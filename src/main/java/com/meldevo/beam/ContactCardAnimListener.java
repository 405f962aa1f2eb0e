/*
 * Animation listener that removes the activity's current fragment when the animation ends; start
 * and repeat events are ignored.
 */
package com.meldevo.beam;

import android.view.animation.Animation;

class ContactCardAnimListener implements Animation.AnimationListener {
    final ContactCardActivity activity;

    ContactCardAnimListener(ContactCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The fragment is looked up when the animation ends, so it is whichever one is current at
        // that moment.
        this.activity.removeFragment(this.activity.getCurrentFragment());
    }

    @Override
    public void onAnimationRepeat(Animation anim) {
    }

    @Override
    public void onAnimationStart(Animation anim) {
    }
}
