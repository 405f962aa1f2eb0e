package com.meldevo.beam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.emoji.EmojiCatalog;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.StyleHelper;

import java.util.HashMap;
import java.util.List;

import oblafen.Uri;
import oblafen.history.HistoryEntry;
import oblafen.im.InstantMessagingService;

/**
 * Binds history entries to chat_history_row views and reuses each row's HistoryRowHolder tag. At
 * most one entry, activeEntry, is drawn as the active file transfer.
 */
class HistoryRowAdapter extends ArrayAdapter {
	final BlockedListActivity activity;

	public final int successColor;
	public final int failedColor;
	/**
	 * Caches file transfer avatars per entry, so each thumbnail is built and padded only once.
	 */
	public final HashMap wrapperCache = new HashMap(10);
	private final HistoryEntry activeEntry;

	public HistoryRowAdapter(BlockedListActivity context, android.content.Context oblafenContext, int textViewResourceId, List entries, HistoryEntry activeEntry) {
		super(oblafenContext, textViewResourceId, entries);
		this.activity = context;
		successColor = getContext().getResources().getColor(R.color.chat_histroy_success);
		failedColor = getContext().getResources().getColor(R.color.chat_histroy_failed);
		this.activeEntry = activeEntry;
	}

	/**
	 * Tab mode 2 never shows a badge. Group-type entries show their payload string as the badge.
	 * Other entries show blocked plus unread counts: 2 blocked and 3 unread show 5.
	 */
	private void bindUnreadBadge(HistoryRowHolder holder, HistoryEntry entry) {
		if (activity.tabMode == 2) {
			holder.unreadBadge.setVisibility(View.GONE);
		} else {
			if (entry.type == HistoryEntry.TYPE_CONTACT || entry.type == HistoryEntry.TYPE_AUDIO) {
				Log.log("ChatHistoryActivity: entry.msgType == HistoryEntry.TYPE_GROUP");
				if (entry.payload != null) {
					holder.unreadBadge.setVisibility(View.VISIBLE);
					holder.unreadBadge.setText((String) entry.payload);
					holder.avatar.setVisibility(View.GONE);
				}
			} else {
				int blockedMessageCount = activity.countBlockedMessages(entry.remoteUri, false);
				int unreadMessageCount = activity.countUnread(entry.remoteUri);
				Log.log("ChatHistoryActivity: getUnreadMsgCount()= " + unreadMessageCount);
				if (blockedMessageCount + unreadMessageCount > 0) {
					holder.unreadBadge.setVisibility(View.VISIBLE);
					int unreadMsgCount = blockedMessageCount + unreadMessageCount;
					holder.unreadBadge.setText(String.valueOf(unreadMsgCount));
					holder.avatar.setVisibility(View.GONE);
				} else {
					holder.unreadBadge.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		HistoryRowHolder holder;
		// A null convertView means a fresh row. Otherwise the holder stored in the recycled row's
		// tag is reused.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.chat_history_row, null);
			holder = new HistoryRowHolder(row);
			row.setTag(holder);
		}
		else {
			holder = (HistoryRowHolder)row.getTag();
		}

		HistoryEntry entry = (HistoryEntry) getItem(position);
		entry.hasExtraFlags(2);

		//
		// Setup fields for a new row
		//
		holder.message.setTextColor(Color.BLACK);
		// Resets state that a recycled row may carry from another entry type.
		holder.message.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		holder.message.setVisibility(View.VISIBLE);
		holder.date.setVisibility(View.VISIBLE);
		holder.name.setVisibility(View.VISIBLE);

		// Identity comparison: only the exact object passed in as activeEntry counts as active.
		boolean isActive = entry == activeEntry;

		//
		// Bind the view contents based on the type of record it is
		//
		if (isActive) {
			// The title is shown only when the holder has a transferTitle view.
			if (holder.transferTitle != null) {
				// The title string takes the active entry's extraFlags as its argument.
				String transferMessage = getContext().getString(R.string.chat_history_active_file_transfer_title, String.valueOf(activeEntry.extraFlags));
				holder.transferTitle.setVisibility(View.VISIBLE);
				holder.transferTitle.setText(transferMessage);
			}
			holder.avatar.setVisibility(View.GONE);
			holder.name.setVisibility(View.GONE);
			holder.message.setVisibility(View.GONE);
			holder.date.setVisibility(View.GONE);
		}
		else if (entry.type == HistoryEntry.TYPE_CONTACT || entry.type == HistoryEntry.TYPE_AUDIO) {
			holder.name.setText(activity.getString(R.string.chat_history_row_name_group_chat));

			// Fills entry.remoteDisplayName with participant names on first use, so the next line
			// can show it.
			buildParticipantNames(entry);
			holder.message.setText(entry.remoteDisplayName);
			holder.message.setMaxLines(2);

			bindGroupIcon(holder, entry);
		}
		else if (entry.type == HistoryEntry.TYPE_CALL) {
			holder.message.setText(UIController.getRichText(getContext(), entry.content));
			// Sticker messages are limited to one line, plain text to two.
			if (EmojiCatalog.containsSticker(entry.content)) {
				holder.message.setMaxLines(1);
			}
			else {
				holder.message.setMaxLines(2);
			}

			Uri historyUri = new Uri(entry.remoteUri, entry.remoteDisplayName);
			Contact nameContact = ContactHelper.getContactByAndroidUri(activity.getContentResolver(), historyUri);
			holder.name.setText(nameContact.displayName);

			holder.avatar.setImageResource(R.drawable.icon_text_message);
		}
		else if (entry.type == HistoryEntry.TYPE_LOCATION) {
			holder.message.setText(activity.getString(R.string.chat_history_row_msg_location));

			Uri historyUri = new Uri(entry.remoteUri, entry.remoteDisplayName);
			Contact nameContact = ContactHelper.getContactByAndroidUri(activity.getContentResolver(), historyUri);
			holder.name.setText(nameContact.displayName);

			holder.avatar.setImageResource(R.drawable.icon_location);
		}
		else if (entry.type == HistoryEntry.TYPE_FILE_TRANSFER) {
			Log.log("ChatHistoryActivity: getview: file paht is : " + entry.content);
			// extraFlags 5 or 6 count as an error, and 1, 2, 3 or 7 as in progress. Any other
			// value shows as a finished transfer. A junk entry takes precedence over both.
			boolean isInError = (entry.extraFlags == 5 || entry.extraFlags == 6);
			boolean isTransferring = (entry.extraFlags == 1 || entry.extraFlags == 3 ||
					entry.extraFlags == 2 || entry.extraFlags == 7);

			Log.log("ChatHistoryActivity: getview: isOutgoing = " + entry.isOutgoing);
			StringBuilder messageContent = new StringBuilder(50);
			if (entry.isJunk) {
				messageContent.append(activity.getString(R.string.chat_history_blocked));
			}
			else if (isInError) {
				messageContent.append(TimeFormatter.getFileTransferErrorTitle(getContext(), entry));
			}
			else if (isTransferring) {
				if (entry.isOutgoing) {
					messageContent.append(activity.getString(R.string.chat_history_outgoing_transfering));
				}
				else {
					messageContent.append(activity.getString(R.string.chat_history_incoming_transfering));
				}
			}
			else {
				if (entry.isOutgoing) {
					messageContent.append(activity.getString(R.string.chat_history_outgoing));
				}
				else {
					messageContent.append(activity.getString(R.string.chat_history_incoming));
				}
			}

			messageContent.append('\n').append(UIController.getFileName(entry.content));

			holder.message.setText(messageContent.toString());
			holder.message.setMaxLines(2);

			Uri historyUri = new Uri(entry.remoteUri, entry.remoteDisplayName);
			Contact nameContact = ContactHelper.getContactByAndroidUri(activity.getContentResolver(), historyUri);
			holder.name.setText(nameContact.displayName);

			holder.avatar.setVisibility(View.VISIBLE);
			holder.avatar.setImageResource(R.drawable.icon_file_transfer_file);

			AvatarWrapper avatarWrapper = (AvatarWrapper) wrapperCache.get(entry);

			if (avatarWrapper == null) {
				avatarWrapper = TimeFormatter.buildFileTransferAvatar(getContext(), entry, 100, 80);

				if (avatarWrapper.bitmap != null) {
					// pad the thumbnail and free the original
					Bitmap padded = StyleHelper.padBitmap(avatarWrapper.bitmap, 2);
					// The unpadded bitmap is recycled because only the padded copy is kept in the
					// cache.
					avatarWrapper.bitmap.recycle();
					avatarWrapper.bitmap = null;
					avatarWrapper.bitmap = padded;
				}

				wrapperCache.put(entry, avatarWrapper);
			}

			// Type 4 wrappers show their bitmap; all other types show their icon resource.
			if (avatarWrapper.type == 4) {
				holder.avatar.setImageBitmap(avatarWrapper.bitmap);
			}
			else {
				holder.avatar.setImageResource(avatarWrapper.resourceId);
			}

			// Only error states use the failed color; transfers in progress use the success color.
			int color = isInError ? failedColor : successColor;
			holder.message.setTextColor(color);
		}

		// The active row hides name, message and date, so badge and date are bound only for other
		// rows.
		if (!isActive) {
			bindUnreadBadge(holder, entry);
			holder.date.setText(TimeFormatter.getHistoryEntryChatDate(getContext(), entry));
		}

		//
		// Common code:
		//
		Uri historyUri = new Uri(entry.remoteUri, entry.remoteDisplayName);
		// Every row, the active one included, ends here. The contact avatar or profile icon
		// replaces whatever image was set above.
		Contact nameContact = ContactHelper.getContactByAndroidUri(activity.getContentResolver(), historyUri);

		holder.avatar.setVisibility(View.VISIBLE);
		// Flagged contacts always get the generic profile icon, never a cached avatar.
		if (nameContact.flagged) {
			holder.avatar.setImageResource(R.drawable.contacts_icon_profile_black);
		}
		else {
			// pull the contact avatar from the avatar cache and bind
			AvatarWrapper avatarWrapper = BeamApp.getAvatarCache().getAvatar(nameContact.uid);
			// Without a cached avatar for the contact uid, the generic profile icon is used.
			if (avatarWrapper != null) {
				holder.avatar.setImageBitmap(avatarWrapper.bitmap);
			}
			else {
				holder.avatar.setImageResource(R.drawable.contacts_icon_profile_black);
			}
		}

		return row;
	}

	/**
	 * Uses the active icon while the IM service still has a session with entry.content2. Any
	 * lookup exception falls back to the inactive icon.
	 */
	private void bindGroupIcon(HistoryRowHolder holder, HistoryEntry entry) {
		boolean isActiveSession = false;
		try {
			InstantMessagingService imService = (InstantMessagingService) OblafenController.getInstance().getService("im");
			isActiveSession = (imService.getSessionWithId(entry.content2) != null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		int resId = isActiveSession ? R.drawable.chat_history_row_group_chat_active_icon : R.drawable.chat_history_row_group_chat_icon;
		holder.avatar.setImageResource(resId);
	}

	/**
	 * Names are computed only once per entry and stored in remoteDisplayName. remoteUri is a
	 * comma-separated list, so "a,b" gives "<name of a>, <name of b>".
	 */
	private String buildParticipantNames(HistoryEntry entry) {
		if (entry.remoteDisplayName == null) {
			Log.log("ChatHistoryActivity: entry.remoteUri : ", entry.remoteUri);
			// remoteUri must be non-null whenever remoteDisplayName is null.
			String[] uris = entry.remoteUri.split(",");
			StringBuilder bldr = new StringBuilder(100);
			boolean first = true;
			for (String uri : uris) {
				if (!first) {
					bldr.append(", ");
				} else {
					first = false;
				}
				String name = activity.getDisplayName(uri, null);
				bldr.append(name);
			}
			entry.remoteDisplayName = bldr.toString();
			if (entry.remoteDisplayName == null) {
				entry.remoteDisplayName = "";
			}
		}

		return entry.remoteDisplayName;
	}
	}
