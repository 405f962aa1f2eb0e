/*
 * An animation listener that, when its animation ends, hides the view it was given and sets the
 * fragment's keypadTopBarBg selected state to the flag it was built with; start and repeat events
 * do nothing.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;

final /* package */ class AnimationEndHandler implements Animation.AnimationListener {
    final VoiceCallFragment fragment;
    final View view;
    final boolean selected;


    public AnimationEndHandler(VoiceCallFragment fragment, boolean selected, View view) {
        this.fragment= fragment;
        this.view= view;
        this.selected= selected;
    }


    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.INVISIBLE);
        fragment.keypadTopBarBg.setSelected(selected);
    }


    @Override
    public void onAnimationRepeat(Animation animation) {
    }


    @Override
    public void onAnimationStart(Animation animation) {
    }
}
