/*
 * Re-enables the presence icon and status text of the fragment held by a RefreshProfileTask2,
 * which posts this to the UI thread once the profile fields are filled.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class EnableControlsRunnable extends SafeRunnable
{
    final RefreshProfileTask2 task;

    EnableControlsRunnable(RefreshProfileTask2 refreshprofiletask2)
    {
        super();
        task = refreshprofiletask2;
    }

    @Override
	public void doRun()
    {
        task.screen.presenceIcon.setEnabled(true);
        task.screen.statusDescText.setEnabled(true);
    }
}
