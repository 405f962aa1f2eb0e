/*
 * Click handler for the SMS banner's dismiss control. It fades out the clicked view's parent and
 * leaves hiding the banner and saving the choice to the animation listener.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

class DismissSmsBannerClickListener implements View.OnClickListener
{
    final ChatHistoryFragment fragment;


    DismissSmsBannerClickListener(ChatHistoryFragment chatHistFr)
    {
        fragment = chatHistFr;
    }


    @Override
    public void onClick(View view)
    {
        Animation middleAnimation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.fadeout);
        // The listener receives this object so that it can reach the fragment when the fade ends.
        middleAnimation.setAnimationListener(new SmsBannerAnimationListener(this));
        ((View) view.getParent()).startAnimation(middleAnimation);
    }
}
