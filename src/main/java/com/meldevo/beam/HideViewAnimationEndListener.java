/*
 * When an animation ends, sets the given view to GONE so it takes no layout space, then has the
 * activity refresh its show-group button.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;

class HideViewAnimationEndListener extends BaseAnimationListener {
    final MyLocationActivity activity;
    final View view;

    HideViewAnimationEndListener(MyLocationActivity activity, View view) {
        super(activity);
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.view.setVisibility(View.GONE);
        this.activity.refreshShowGroupButton();
    }
}
