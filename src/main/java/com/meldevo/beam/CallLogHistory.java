package com.meldevo.beam;

import android.content.Context;
import android.widget.RemoteViews;

import com.meldevo.beam.calllog.CallLogLoader;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.StyleHelper;

import java.util.ArrayList;
import java.util.List;

import oblafen.Uri;
import oblafen.history.HistoryEntry;

/**
 * The latest calls of the call log as the keypad widget shows them, three rows at most.
 */
public class CallLogHistory {

	static final int MAX_ENTRIES = 3;

	/**
	 * The latest calls of the signed-in user, newest first, without the date headers and the
	 * load-more row of the call log screen; empty while offline.
	 */
	public static List<CallLogHistoryEntry> getEntries(Context context) {
		List<CallLogHistoryEntry> result = new ArrayList<CallLogHistoryEntry>();
		try {
			if (!OblafenController.isOnline()) {
				return result;
			}
			String userUri = OblafenController.getInstance().getLocalUserUri();
			List history = new CallLogLoader().getCallLogHistory(context.getContentResolver(), userUri, new ArrayList());
			for (Object item : history) {
				CallLogHistoryEntry entry = (CallLogHistoryEntry) item;
				if (entry.isLoadMore || entry.isGrouped()) {
					continue;
				}
				result.add(entry);
				if (result.size() == MAX_ENTRIES) {
					break;
				}
			}
		} catch (Exception e) {
			Log.logStackTrace(e, "CallLogHistory: getEntries");
		}
		return result;
	}

	/**
	 * Fills a call_history_widget row: the caller's name (or number), when, and whether it was a
	 * video call.
	 */
	public static void bindRow(Context context, RemoteViews row, CallLogHistoryEntry entry) {
		HistoryEntry historyEntry = entry.historyEntry;
		String name = null;
		try {
			Contact contact = ContactHelper.getContactByAndroidUri(context.getContentResolver(),
					new Uri(historyEntry.remoteUri, historyEntry.remoteDisplayName));
			if (contact != null && !contact.isUnknown) {
				name = contact.displayName;
			}
		} catch (Exception e) {
			Log.logStackTrace(e, "CallLogHistory: bindRow");
		}
		if (name == null) {
			name = StyleHelper.usernameFromUri(historyEntry.remoteUri, context.getString(R.string.contact_unknown));
		}
		row.setTextViewText(R.id.call_history_widget_name, name);
		row.setTextViewText(R.id.call_history_widget_time, TimeFormatter.getHistoryEntryCallLogDate(context, historyEntry));
		row.setImageViewResource(R.id.call_history_widget_type,
				isVideoCall(historyEntry) ? R.drawable.icon_call_log_type_video_call : R.drawable.icon_call_log_type_call);
	}

	/**
	 * The service files a video call as TYPE_MMS; TYPE_GROUP counts as video too, as in the
	 * recent calls.
	 */
	public static boolean isVideoCall(HistoryEntry entry) {
		return entry.type == HistoryEntry.TYPE_MMS || entry.type == HistoryEntry.TYPE_GROUP;
	}
}
