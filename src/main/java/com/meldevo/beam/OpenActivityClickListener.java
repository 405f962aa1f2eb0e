/*
 * Click handler that calls UIController.requestDefaultSmsApp with the fragment's activity, but
 * only while the fragment's root view exists.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.portal.controllers.UIController;

class OpenActivityClickListener implements View.OnClickListener
{
    final ChatHistoryFragment fragment;


    OpenActivityClickListener(ChatHistoryFragment chatHistFrag)
    {
        fragment = chatHistFrag;
    }


    @Override
    public void onClick(View view)
    {
        if (fragment.rootView != null)
        {
            UIController.requestDefaultSmsApp(fragment.getActivity());
        }
    }
}
