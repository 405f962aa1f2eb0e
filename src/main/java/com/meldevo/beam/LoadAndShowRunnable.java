package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class LoadAndShowRunnable extends SafeRunnable
{
    final ChatHistoryFragment fragment;


    LoadAndShowRunnable(ChatHistoryFragment mChatHistFrag)
    {
        fragment = mChatHistFrag;
    }


    @Override
    public void doRun()
    {
        fragment.postRefreshIfLoaded(true);
        // Runs on this thread, synchronously, after the loading view is turned on.
        new LoadContentTask(fragment).run();
    }
}
