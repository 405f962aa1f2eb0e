package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

/**
 * Posted by ReloadTask2 so the adapter learns of the new data on the UI handler.
 */
class NotifyAdapterTask extends SafeRunnable
{
	final ReloadTask2 reloadTask;

	NotifyAdapterTask(ReloadTask2 reloadTask)
	{
		super();
		this.reloadTask = reloadTask;
	}

	@Override
	public void doRun()
	{
		reloadTask.owner.notifyDataSetChanged();
	}
}
