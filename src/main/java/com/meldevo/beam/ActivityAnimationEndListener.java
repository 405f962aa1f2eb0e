/*
 * When an animation ends, asks the MyLocationActivity passed in to refresh its show-group button;
 * the constructor also hands the activity to BaseAnimationListener.
 */
package com.meldevo.beam;

import android.view.animation.Animation;

class ActivityAnimationEndListener extends BaseAnimationListener {
    final MyLocationActivity activity;

    ActivityAnimationEndListener(MyLocationActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.refreshShowGroupButton();
    }
}
