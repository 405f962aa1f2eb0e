/*
 * Timer task that drains the screen's query queue, keeping only the last query taken, then posts a
 * SearchResultTask to run the search. results is filled later by that task.
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.scheduling.ThreadManager;

import java.util.ArrayList;
import java.util.TimerTask;

class SearchFilterTimerTask extends TimerTask{
	final ContactsFragment screen;
	SearchFilterTimerTask(ContactsFragment screen){
		this.screen = screen;
	}
	ArrayList results;
	String query;
	@Override
	public void run() {
		try{
			Object nativeData = null;
			// take blocks until a query arrives; the loop repeats while more are queued, so
			// earlier queries are skipped, and after an interrupt query keeps its previous value.
			do{
				try {
					nativeData = screen.taskQueue.take();
					query = (String)nativeData;
				} catch (InterruptedException e) {
					Log.log("ContactsScreen",  " run: error InterruptedException");
				}
			}while(!screen.taskQueue.isEmpty());
			
			Log.log("ContactsActivity: MyTimerTask: doRun text = ",query, " length = ",screen.taskQueue.size());
			ThreadManager.post(new SearchResultTask(this), 0);
		}catch(Throwable exception){
			exception.printStackTrace();
		}
	}
}
