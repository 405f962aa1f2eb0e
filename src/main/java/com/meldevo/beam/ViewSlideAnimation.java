/*
 * Slides a view by animating its LinearLayout bottom margin: from margin 0 it goes to minus the
 * view's height, from any other margin back to 0.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ViewSlideAnimation extends Animation {
    final GenericContactPickerActivity activity;
    private final View view;
    private final int originalMargin;
    private final int targetMargin;
    private final LinearLayout.LayoutParams layoutParams;
    private boolean animationDone = false;


    public ViewSlideAnimation(GenericContactPickerActivity activity, View v, int duration) {
        this.activity = activity;
        setDuration(duration);
        view = v;
        // The view must sit in a LinearLayout or this cast throws; this params object is changed
        // on every frame.
        layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
        originalMargin = layoutParams.bottomMargin;

        if (originalMargin == 0) {
            // Height is read now, so the view must already be laid out: a 120-pixel view gets
            // target -120.
            targetMargin = 0 - v.getHeight();
        } else {
            targetMargin = 0;
        }
        v.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            // At time 0.5 sliding from 0 to -120 this gives 0 + (int)(-120 * 0.5) = -60.
            layoutParams.bottomMargin = originalMargin + (int)((targetMargin - originalMargin) * interpolatedTime);
            view.requestLayout();
        } else {
            // The exact target is set once at the end, so repeated final frames don't keep
            // requesting layout.
            if (! animationDone) {
                layoutParams.bottomMargin = targetMargin;
                view.requestLayout();
                animationDone = true;
            }
        }
    }
}
