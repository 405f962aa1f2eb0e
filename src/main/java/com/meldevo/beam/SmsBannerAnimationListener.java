/*
 * Completes the SMS banner dismissal when its fade-out ends: it hides the banner area and its
 * separator, then sets USER_PREF_SHOW_ENABLE_SMS to false.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;

import com.meldevo.oblafen.settings.PreferencesController;

class SmsBannerAnimationListener implements Animation.AnimationListener
{
    final DismissSmsBannerClickListener source;


    SmsBannerAnimationListener(DismissSmsBannerClickListener dismissSmsBannerClickListener)
    {
        this.source = dismissSmsBannerClickListener;
    }


    @Override
    public void onAnimationEnd(Animation animation)
    {
        // The views are hidden only while the root view exists, but the preference is written
        // either way, so the dismissal is saved even without a view.
        if (source.fragment.rootView != null)
        {
            View bannerView = source.fragment.rootView.findViewById(R.id.sms_enable_msg_area);
            bannerView.setVisibility(View.GONE);

            bannerView = source.fragment.rootView.findViewById(R.id.sms_enable_sep);
            bannerView.setVisibility(View.GONE);
        }
        PreferencesController.setPreference(source.fragment.getActivity(), "USER_PREF_SHOW_ENABLE_SMS", false);
    }


    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }


    @Override
    public void onAnimationStart(Animation animation)
    {
    }
}
