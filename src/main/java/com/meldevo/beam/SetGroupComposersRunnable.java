package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class SetGroupComposersRunnable extends SafeRunnable
{
    final ChatHistoryFragment fragment;
    final String contributionId;
    final String[] composerUris;


    SetGroupComposersRunnable(ChatHistoryFragment fragment, String contributionId, String[] composerUris)
    {
        this.fragment = fragment;
        this.contributionId = contributionId;
        this.composerUris = composerUris;
    }


    @Override
    public void doRun()
    {
        // Hands the group chat's composer uris to the adapter; needs the adapter to exist.
        fragment.historyAdapter.setGroupComposers(this.contributionId, this.composerUris);
    }
}
