/*
 * Hands the contact list found by a search back to the screen that searched, reaching both through
 * the chained task objects.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ApplyResultsRunnable extends SafeRunnable{
	final SearchResultTask task;
	ApplyResultsRunnable(SearchResultTask task){
		this.task = task;
	}
	@Override
	public void doRun() {
		task.task.screen.onContactsLoaded(task.task.results);
	}
}
