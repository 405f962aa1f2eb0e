package com.meldevo.beam;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.utils.StyleHelper;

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

	public TextView dateView;
	public TextView messageView;
	public ImageView avatarView;
	public TextView nameView;
	public TextView unreadBadgeView;
	public TextView composingView;
	public AnimationDrawable composingAnimation;
	public ImageView contactBadgeView;

	/**
	 * Expects chat_history_row to contain these ids; a missing id leaves that field null.
	 */
	HistoryRowHolder(View row) {
		this.avatar = (ImageView)row.findViewById(R.id.history_row_avatar);
		this.date = (TextView)row.findViewById(R.id.history_row_date);
		this.message = (TextView)row.findViewById(R.id.history_row_message);
		this.name = (TextView)row.findViewById(R.id.history_row_name);
		this.unreadBadge = (TextView)row.findViewById(R.id.history_row_unread_badge);
		this.avatarView = avatar;
		this.dateView = date;
		this.messageView = message;
		this.nameView = name;
		this.unreadBadgeView = unreadBadge;
		this.composingView = (TextView) row.findViewById(R.id.is_composing);
		// The composing animation is the first compound drawable of composingView, so the layout
		// must contain is_composing.
		this.composingAnimation = StyleHelper.getCompoundDrawableAt(composingView, 0);
		this.contactBadgeView = (ImageView) row.findViewById(R.id.contact_row_badge_icon);
	}
}
