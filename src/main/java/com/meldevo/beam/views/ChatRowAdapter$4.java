/*
 * Callback that bindBubble hands to the MMS content cache loader for SMS and MMS rows. List rows
 * are recycled, so the loaded Bundle is applied only while the provider id still equals the
 * entry's row id. The view update is posted to the message view's thread.
 */
package com.meldevo.beam.views;

import android.os.Bundle;
import android.view.View;

import com.meldevo.beam.R;
import com.meldevo.service.mms.LoadCallback;

import oblafen.history.HistoryEntry;

class ChatRowAdapter$4 implements LoadCallback {
	final ChatRowAdapter adapter;
	final HistoryEntry entry;
	final View view;
	final ChatRowAdapter$ChatRowViewHolder holder;
	
	ChatRowAdapter$4(ChatRowAdapter adapter, HistoryEntry entry, View view, ChatRowAdapter$ChatRowViewHolder holder) {
		this.adapter = adapter;
		this.entry = entry;
		this.view = view;
		this.holder = holder;
	}

	@Override
	public void onLoaded(final Object providerId , final Object content) {
		if (entry.rowId == ((Long)providerId).longValue() ) {
			final ChatTextView messageView = (ChatTextView) view.findViewById(R.id.chat_row_msg);
			messageView.post(new ChatRowAdapter$4$1(this, messageView, (Bundle)content));
		}
	}
}
