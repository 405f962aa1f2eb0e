/*
 * Task that makes the fragment's progress bar visible, so it needs the progressBar field to be set
 * before it runs.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.SafeRunnable;

class ShowBottomBarRunnable extends SafeRunnable
{
    final ChatHistoryFragment fragment;


    ShowBottomBarRunnable(ChatHistoryFragment chatHistFragm)
    {
        fragment = chatHistFragm;
    }


    @Override
    public void doRun()
    {
        fragment.progressBar.setVisibility(View.VISIBLE);
    }
}
