/*
 * Runs the contact search for the timer task's last query: a non-empty query filters contacts by
 * text, while a null or empty one loads the list for the current filter. The results are stored on
 * the timer task and applied on the UI thread when an activity is current.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.SafeRunnable;

class SearchResultTask extends SafeRunnable {
	final SearchFilterTimerTask task;
	SearchResultTask(SearchFilterTimerTask task){
		this.task = task;
	}
	@Override
	public void doRun() {
		if(task.query != null && task.query.length() > 0 ){
			task.results = ContactHelper.loadContactsByTextFilter (task.screen.getActivity().getContentResolver(), task.query);
		}
		else{
			task.results = task.screen.getContactListForFilter();
		}
		if(UIController.getCurrentActivity() != null){
			UIController.getCurrentActivity().runOnUiThread(new ApplyResultsRunnable(this));
		}
	}
}
