/*
 * Background task, posted by markDisplayed through ThreadManager, that marks one history entry as
 * read. For a chat message with extra flag 8 it also reports the message as displayed to the
 * messaging service and stores the returned flags on the entry. Nothing happens while the keyguard
 * restricts input, so messages are not acknowledged behind the lock screen.
 */
package com.meldevo.beam.views;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.SafeRunnable;

import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

class ChatRowAdapter$2 extends SafeRunnable {
	final HistoryEntry entry;
	final ChatRowAdapter adapter;
	
	ChatRowAdapter$2(ChatRowAdapter adapter, HistoryEntry current) {
		this.adapter = adapter;
		entry = current;
	}

	@Override
	public void doRun() {
		final boolean markRead = entry.isRead;
		final boolean imdnDisplayed = entry.type == HistoryEntry.TYPE_CALL &&
				entry.hasExtraFlags(8);
		if ((!entry.isRead || imdnDisplayed) && !adapter.keyguardManager.inKeyguardRestrictedInputMode()) {
			if (!markRead) {
				try {
					HistoryHandler.markEntryRead(
							adapter.getContext().getContentResolver(), entry, true);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (imdnDisplayed) {
				try {
					final int ret = OblafenController.getInstance().getMessagingService().markMessageAsDisplayed(
							entry.remoteUri, entry.msgId);
					entry.extraFlags = ret;
				}
				catch(Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}
}
