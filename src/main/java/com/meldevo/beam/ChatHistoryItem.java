/*
 * Holds what one chat history row shows, built from one of three sources: a history entry, a group
 * chat entry or an MMS conversation. The constructor records which source is filled, and bind
 * later derives the display text, time label, contact and unread count from it. bind uses the
 * fragment's contact lookup and unread counter.
 */
package com.meldevo.beam;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

import com.meldevo.emoji.EmojiCatalog;
import com.meldevo.mms.data.Conversation;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.UIController;

import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;

/**
*聊天记录列表中一行所需的内容。
*/
class ChatHistoryItem {
	boolean isRich;
	boolean fromGroupChat;
	boolean fromMms;
	Contact contact;
	Spannable text;
	String timeLabel;
	String unreadText;
	int unreadCount;
	HistoryEntry historyEntry;
	GroupChatEntry groupChatEntry;//群聊
	Conversation mmsContact;

	public ChatHistoryItem(HistoryEntry entry) {
		historyEntry = entry;
		fromGroupChat = false;
	}

	public ChatHistoryItem(GroupChatEntry entry) {
		groupChatEntry = entry;
		fromGroupChat = true;
	}

	public ChatHistoryItem(Conversation mmsContact) {
		this.mmsContact = mmsContact;
		// fromGroupChat keeps its default false here, so MMS rows are identified by fromMms alone.
		fromMms = true;
	}

	/**
	*对这里聊天记录一行item所封装的内容进行一些加工。
	*群聊只取其未读数，MMS不做处理。
	*/
	void bind(Context context, ChatHistoryFragment f) {
		// Group chat and MMS rows have no historyEntry, so the code below would fail on them. A
		// group's unread count is the one loadHistory put in its entry.
		if (fromMms || fromGroupChat) {
			if (fromGroupChat && groupChatEntry.unreadCount != null) {
				unreadText = groupChatEntry.unreadCount;
				// The count is stored as a string, so a value like "3" becomes 3; a non-numeric
				// string makes parseInt throw NumberFormatException.
				unreadCount = Integer.parseInt(unreadText);
			}
			return;
		}

		contact = f.lookupContact(historyEntry.remoteUri, historyEntry.remoteDisplayName);
		if (historyEntry.content == null) {
			isRich = false;
			text = null;
		} else {
			// Content containing a sticker is rendered as rich text through UIController; anything
			// else is wrapped unchanged in a SpannableString.
			isRich = EmojiCatalog.containsSticker(historyEntry.content);
			if (isRich)
				text = UIController.getRichText(context, historyEntry.content);
			else
				text = new SpannableString(historyEntry.content);
		}
		timeLabel = TimeFormatter.getHistoryEntryChatDate(context, historyEntry);
		unreadCount = f.getItemUnreadCount(this);
		// unreadText is only set for positive counts; at zero it keeps its earlier value, which is
		// null on a first bind.
		if (unreadCount > 0) {
			unreadText = String.valueOf(unreadCount);
		}
	}
}
