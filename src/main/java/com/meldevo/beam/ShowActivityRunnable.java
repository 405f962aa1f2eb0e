/*
 * Task that refreshes the back-to-call bar through TimeFormatter, using the fragment's view and
 * whichever activity UIController reports as current at run time.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.SafeRunnable;

class ShowActivityRunnable extends SafeRunnable
{
    final ChatHistoryFragment fragment;


    ShowActivityRunnable(ChatHistoryFragment chatHistFrag)
    {
        fragment = chatHistFrag;
    }


    @Override
    public void doRun()
    {
        TimeFormatter.refreshBackToCallBar(UIController.getCurrentActivity(), fragment.getView(), fragment);
    }
}
