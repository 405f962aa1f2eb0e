package com.meldevo.beam;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View lookups for one history row. The holder is stored as the row's tag, so recycled rows skip
 * findViewById.
 */
class HistoryRowHolder {
	public ImageView avatar;
	/** Displays the date of last update */
	public TextView date;
	/** Displays the text of the last message */
	public TextView message;
	/** Shows the display name, either contact or group display name */
	public TextView name;
	/** Shows the title of an active file transfer */
	public TextView transferTitle;
	/** Displays the number of unread messages */
	public TextView unreadBadge;

	/**
	 * Expects chat_history_row to contain these ids; a missing id leaves that field null.
	 */
	HistoryRowHolder(View row) {
		this.avatar = (ImageView)row.findViewById(R.id.history_row_avatar);
		this.date = (TextView)row.findViewById(R.id.history_row_date);
		this.message = (TextView)row.findViewById(R.id.history_row_message);
		this.name = (TextView)row.findViewById(R.id.history_row_name);
		this.unreadBadge = (TextView)row.findViewById(R.id.history_row_unread_badge);
	}
}
