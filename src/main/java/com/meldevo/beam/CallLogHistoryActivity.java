/*
 * Lists the local user's call history, paging it in through a CallLogLoader and ending the list
 * with a load-more row while the loader reports more data. Each onResume marks calls as read and
 * rebuilds the list and its adapter. A tap opens CallLogDetailActivity for the entry. A tap on the
 * load-more row removes it, asks the loader for the next page into the same list and appends the
 * row again if needed. A long press opens a popup for copying the remote address, sending an SMS
 * or starting a chat.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.meldevo.beam.calllog.CallLogLoader;
import com.meldevo.beam.views.RecentCallAdapter;
import com.meldevo.portal.android.OblafenListActivity;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

import oblafen.Uri;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

public class CallLogHistoryActivity extends OblafenListActivity implements View.OnClickListener {
	
	RecentCallAdapter adapter;
	/**
	 * Rows shown by the adapter; the loader is handed this list for every page, and its return
	 * value replaces it.
	 */
	private List history;
	Uri selfUri;
	/**
	 * One loader for the activity's lifetime; getHasMore is read right after each
	 * getCallLogHistory call.
	 */
	private final CallLogLoader historyLoader = new CallLogLoader();
	
	// ______ PUBLIC ______

	
	  public static void launch(Activity activity) {
	    Intent intent = new Intent(activity, CallLogHistoryActivity.class);
	    activity.startActivity(intent);
	    // Passing 0, 0 turns off the enter and exit animations for this switch.
	    activity.overridePendingTransition(0, 0);
	  }

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
			    		super.onCreate(savedInstanceState);

			    		this.setContentView(R.layout.call_log_history);
						findViewById(R.id.close_btn).setOnClickListener(this);

	 }
	
	@Override
	public void onResume() {
	    super.onResume();
	    // On every resume, calls are marked read before the list is loaded.
	    this.reloadHistory();
	    loadCallHistory();
	  }

	  // ______ IMPLEMENT LISTENERS ______
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.close_btn) {
			this.finish();	
		}
	}
	
	// ______ IMPLEMENT LISTENERS ______

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
    CallLogHistoryEntry entry = (CallLogHistoryEntry) adapter.getItem(position);
		    
    Log.log("CallLogHistoryActivity: onItemClick : adapter.getItem(position)", adapter.getItem(position));
		    
    		// The load-more row is a placeholder around an empty HistoryEntry with isLoadMore set;
    		// any other row opens its detail screen.
    		if (!((CallLogHistoryEntry)adapter.getItem(position)).isLoadMore)
    			CallLogDetailActivity.start(CallLogHistoryActivity.this, entry);
    		else {//Load MORE 
    			Log.log("CallLogHistoryActivity: onItemClick LOAD MORE : oldhistory.size()=", history.size());
    			
    			// The placeholder is taken out of history at the clicked position before the next
    			// page loads, so it does not end up mid-list; this relies on adapter positions
    			// matching history indices.
    			history.remove(position);
    			
    			history = historyLoader.getCallLogHistory(this.getContentResolver(), 
    					   OblafenController.getInstance().getLocalUserUri(), history);
    			// A new placeholder is appended only while the loader says more calls remain.
    			if (historyLoader.getHasMore()) {
    				CallLogHistoryEntry e = new CallLogHistoryEntry(new HistoryEntry());
    				e.isLoadMore = true;
    				history.add(e);
    			}
    			Log.log("CallLogHistoryActivity: isMoreDataAvailable=", historyLoader.getHasMore(), " newhistory.size()=", history.size());
    			adapter.notifyDataSetChanged();
    		}
		
	}
	
 // ______ OTHER ______
	
		public void reloadHistory() {
		      // Calls are marked read only when a local user URI exists; any exception is printed,
		      // and scheduleRefresh still runs.
		      try {
		          String localUri = OblafenController.getInstance().getLocalUserUri();
		          if (localUri != null) {
		            HistoryHandler.markCallsAsRead(getContentResolver(), localUri);
		          }
		        } catch (Exception e) {
		            e.printStackTrace();
		          }
		      
		      scheduleRefresh(); 
		    }
		    
		    
		    private void scheduleRefresh () {
		    	if (UIController.getUiHandler() != null) {
		    		UIController.getUiHandler().postAtTime(new Runnable() {
		    			@Override
		    			public void run() {
		    			}
		    			}, 500L);
		    	}
		    }
		        
		        
		    /**
		     * Returns the local user's unread extra count, or 0 when there is no local URI or the
		     * lookup throws.
		     */
		    final int getHistoryCount() {
		    	try {
		    		String localUri = OblafenController.getInstance().getLocalUserUri();
		    		if (localUri != null) {
		    			 return HistoryHandler.getUnreadExtraCount(getContentResolver(), localUri);
		    		}
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}
		    	return 0;
		    }
		    
		    
		    private void loadCallHistory() {

		        Log.log("CallLogHistoryActivity: loadCallHistory: myselfUri =", 
		        		                                               OblafenController.getInstance().getMyself());
		        // Without a local user URI, the list is reset to empty and nothing is loaded.
		        if (OblafenController.getInstance().getLocalUserUri() != null) {
		            if (history == null) {
		                history = new ArrayList();
		            }
		            history = historyLoader.getCallLogHistory(this.getContentResolver(), 
		            											OblafenController.getInstance().getLocalUserUri(), history);

	            	// A placeholder is added only when the loader has more and the last row is not
	            	// already one, so repeated resumes do not stack load-more rows.
	            	if (historyLoader.getHasMore() && !(((CallLogHistoryEntry)history.get(history.size()-1)).isLoadMore)) {
	                	CallLogHistoryEntry e = new CallLogHistoryEntry(new HistoryEntry());
	                	e.isLoadMore = true;
	        			history.add(e);
	            	}
            } 
		        
		        else {
		          history = new ArrayList();
		        }
		        
		        ListView list = this.getListView();
		        
		        Log.log("KeypadActivity ", " loadCallHistory : histoy size : ", history.size());

		        Log.log("CallLogHistoryActivity: loadCallHistory: 2");
		        // A new adapter is made on every load and set on the list, replacing the one from
		        // the previous resume.
		        adapter = new RecentCallAdapter(this,
				        	      R.layout.call_history_new_row, history);
		        
		        
		        
		        list.setAdapter(adapter);
		        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							final View view, int position, long id) {
						RecentCallAdapter adapter = (RecentCallAdapter)parent.getAdapter();
						final CallLogHistoryEntry entry = (CallLogHistoryEntry) adapter.getItem(position);
						PopupMenu popup = new PopupMenu(CallLogHistoryActivity.this, view);
						
						popup.getMenuInflater().inflate(R.menu.call_log_long_click_menu, popup.getMenu());

						popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							
							@Override
							public boolean onMenuItemClick(MenuItem item) {									
								if (item.getItemId() == R.id.menu_copy_to_clpboard) {
										// The clicked row's view id, as a string, and the entry's
										// remote URI are passed to the clipboard helper.
										Utils.copyToClipBoard(Integer.toString(view.getId()),entry.historyEntry.remoteUri);
								} else if (item.getItemId() == R.id.menu_send_sms) {
									try {
										// The SMS intent addresses the username part of the remote
										// URI; a failure to start it is only printed.
										startActivity(new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("sms:" + new Uri(entry.historyEntry.remoteUri).getUsername())));
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else if (item.getItemId() == R.id.menu_send_chat) {
									ChatActivity.startChat(CallLogHistoryActivity.this, new Uri (entry.historyEntry.remoteUri));
								}
								// The menu listener returns false for every item, while the
								// long-click handler returns true so the press is consumed.
								return false;
							}
						});								
						popup.show();
						return true;
					}
				});
		 }

	
}
