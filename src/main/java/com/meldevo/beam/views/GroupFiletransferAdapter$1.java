package com.meldevo.beam.views;

import com.meldevo.beam.R;
import com.meldevo.utils.SafeRunnable;

import oblafen.history.HistoryEntry;

/**
 * Deferred updateEntry call, scheduled 2.5 s after a bind.
 */
class GroupFiletransferAdapter$1 extends SafeRunnable
{
	final GroupFiletransferAdapter$GroupFileTransferAdapaterHolder holder;
	final HistoryEntry entry;
	final GroupFiletransferAdapter adapter;
	final int incoming;
	final GroupFiletransferAdapter outer;
	
	/**
	 * Values are captured when the update is scheduled, so the delayed update uses that bind's
	 * entry and incoming value.
	 */
	GroupFiletransferAdapter$1(GroupFiletransferAdapter outerClass, GroupFiletransferAdapter$GroupFileTransferAdapaterHolder holder, HistoryEntry entry, GroupFiletransferAdapter adapter, int incoming)
	{
		super();
		this.outer = outerClass;
		this.holder = holder;
		this.entry = entry;
		this.adapter = adapter;
		this.incoming = incoming;
	}
	
	@Override
	public void doRun()
	{
		this.holder.transferView.updateEntry(R.layout.group_file_transfer_transfer_view, this.entry, this.adapter, this.incoming);
	}
}
