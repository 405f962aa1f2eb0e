/*
 * Lists file-transfer history entries, either for a comma-separated list of message ids passed by
 * the caller (action 1) or for the service's current ongoing transfers (action 2, the default).
 * loadTransfers looks up each id's history entry, sorts the found entries with
 * HistoryEntryProgressComparator and installs a new adapter. onResume runs it when the service is
 * ready, and history callbacks received between onStart and onStop post delayed reload or update
 * tasks.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.ChatRowAdapter;
import com.meldevo.beam.views.GroupFiletransferAdapter;
import com.meldevo.portal.android.OblafenListActivity;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.history.HistoryListener;

public class GroupFileTransferActivity extends OblafenListActivity implements View.OnClickListener, HistoryListener {
	
	ChatRowAdapter adapter;
	/**
	 * Set once from the intent for action 1, replaced from the service on every load for action 2.
	 */
	private String[] msgIds;
	private int actionType;

	/**
	 * The id list is attached only for action 1; other action types ignore it.
	 */
	public static void start(Context context, int actionType, String msgIdList) {
		Intent intent = new Intent(context, GroupFileTransferActivity.class);
		if (actionType == 1) {
			intent.putExtra("EXTRA_HISTORY_MSG_ID_LIST", msgIdList);
		}
		intent.putExtra("EXTRA_ACTION", actionType);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_file_transfer_extend);
		TimeFormatter.refreshBackToCallBar(this, this);
		
		handleIntent(getIntent());
		findViewById(R.id.bottom_bar_close_button).setOnClickListener(this);
		getListView().setSelector(R.drawable.gen_selector);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!finishing) {
			OblafenController.getInstance().getListener().addListener(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!finishing && BeamApp.isServiceReady()) {
			reload();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		OblafenController.getInstance().getListener().removeListener(this);
	}
	
	private void reload() {
		loadTransfers();
	}

	/**
	 * Ids without a matching history entry are skipped and a null id array gives an empty list,
	 * e.g. ids a,b where only a has an entry show one row.
	 */
	final void loadTransfers() {
		List transfers = null;

		if (actionType == 2) {
			msgIds = OblafenController.getInstance().getFt2Service().getOngoingFileTransferList();
		}

		if (msgIds == null) {
			transfers = new ArrayList(0);
		} else {
			transfers = new ArrayList(msgIds.length);
			String usr = OblafenController.getInstance().getLocalUserUri();
			for (final String msgId : msgIds) {
				HistoryEntry he = HistoryHandler.getEntryByTypeAndMsgId(getContentResolver(), HistoryEntry.TYPE_FILE_TRANSFER, msgId, usr);
				if (he != null) {
					transfers.add(he);
				}
			}

			Collections.sort(transfers, new HistoryEntryProgressComparator());
		}

		this.adapter = new GroupFiletransferAdapter(this, R.layout.group_file_transfer_row, transfers);
		setListAdapter(this.adapter);
	}

	private void handleIntent(Intent intent) {
		// A missing action extra means action 2, the ongoing-transfer view.
		actionType = intent.getIntExtra("EXTRA_ACTION", 2);
		if (actionType == 1) {
			String ft = intent.getStringExtra("EXTRA_HISTORY_MSG_ID_LIST");
			// Without the id list the screen closes instead of loading anything.
			if (ft == null) {
				Log.log("GroupFileTransferActivity: handleIntent: missing msgIdList");
				finish();
			} else {
				msgIds = ft.split(",");
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		final int id = view.getId();
		if (R.id.back_to_call_btn == id) {
			TimeFormatter.openCallScreenDefault(this);
			finish();
		} else if (R.id.bottom_bar_close_button == id) {
			finish();
		}
	}

	@Override
	public boolean onNewHistoryEntry(HistoryEntry he) {
		// Only the ongoing view reloads on new transfer entries, after a 400 ms delay; the entry's
		// read flag is returned to the listener unchanged.
		if (actionType == 2 && he.type == HistoryEntry.TYPE_FILE_TRANSFER) {
			handler.postDelayed(new GroupFileTransferReloadTask(this), 400);
		}
		return he.isRead;
	}
	
	@Override
	public void onHistoryEntryUpdated(HistoryEntry he) {
		// Updates are posted only once an adapter exists, after the same 400 ms delay.
		if (he.type == HistoryEntry.TYPE_FILE_TRANSFER && he.msgId != null && adapter != null) {
			handler.postDelayed(new GroupFileTransferTask(this, he), 400);
		}
	}

	@Override
	public void onGroupChatEntryUpdated(GroupChatEntry ge) {
	}
}
