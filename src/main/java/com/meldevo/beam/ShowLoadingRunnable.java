/*
 * Task that calls postRefreshIfLoaded(true) on the fragment when it runs.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ShowLoadingRunnable extends SafeRunnable
{
    final ChatHistoryFragment fragment;


    ShowLoadingRunnable(ChatHistoryFragment chatHistFr)
    {
        fragment = chatHistFr;
    }


    @Override
    public void doRun()
    {
        fragment.postRefreshIfLoaded(true);
    }
}
