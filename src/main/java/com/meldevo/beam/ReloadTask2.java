/*
 * Empties the adapter's old map in place, replaces it with TimeFormatter.getUidsWithCapsMap, then
 * posts a NotifyAdapterTask to the UI handler.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.SafeRunnable;

class ReloadTask2 extends SafeRunnable
{
	final ContactPickerAdapter owner;

	ReloadTask2(ContactPickerAdapter owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void doRun()
	{
		if (owner.rcsUsers != null)
			owner.rcsUsers.clear();
		
		owner.rcsUsers = 
				TimeFormatter.getUidsWithCapsMap(owner.getContext());
		
		UIController.getUiHandler().post(new NotifyAdapterTask(this));
	}
}
