/*
 * Click handler that marks the SMS banner dismissed on the fragment and has the fragment update
 * the banner from its root view, if one exists.
 */
package com.meldevo.beam;

import android.view.View;

class ToggleClickListener implements View.OnClickListener
{
    final ChatHistoryFragment fragment;


    ToggleClickListener(ChatHistoryFragment chatHistFr)
    {
        fragment = chatHistFr;
    }


    @Override
    public void onClick(View view)
    {
        if (fragment.rootView != null)
        {
            // The flag is set before the update so that updateSmsEnableBanner sees it.
            fragment.smsEnableBannerDismissed = true;
            fragment.updateSmsEnableBanner(fragment.rootView);
        }
    }
}
