/*
 * Feeds HistoryEntry objects to a chat ListView and turns each one into a row whose layout depends
 * on entry type and direction. getView inflates or recycles a row and passes it, with the previous
 * entry, to bindRow. bindRow resets every view, decides on date headers and dispatches to
 * bindBubble, bindFilePreview or bindFtPreview. notifyDataSetChanged throttles redraws unless
 * pendingRefresh is set, so the update methods call setNeedsRefresh(true) before they notify.
 * Contacts and delivery settings are cached per adapter, and read marking runs off the UI thread
 * through markDisplayed.
 */
package com.meldevo.beam.views;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.GroupChatBundle;
import com.meldevo.beam.R;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CustomerVariations;
import com.meldevo.core.SmsHelper;
import com.meldevo.core.SmsMessage2;
import com.meldevo.emoji.EmojiCatalog;
import com.meldevo.portal.android.views.AvatarCache;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.ChatHistoryManager;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalPreferences;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.service.mms.MmsCaches;
import com.meldevo.utils.Log;
import com.meldevo.utils.scheduling.ThreadManager;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oblafen.Uri;
import oblafen.config.AppSettings;
import oblafen.ft2.FileTransferInfo;
import oblafen.history.HistoryEntry;

/**
 * Adapter to display the messages in the chat screen.
 *
 */
public class ChatRowAdapter extends ArrayAdapter {

	/**
	 * All colors are read once from resources in the constructor. Several share one resource; for
	 * example outgoingTextColor, outgoingMapTextColor and outgoingBubbleTextColor hold the same
	 * value.
	 */
	public final int textDecoColor;
	public final int textDecoIncomingColor;
	public final int fileTransferFailedColor;
	
	public final int outgoingTextColor;
	public final int incomingTextColor;
	public final int outgoingMapTextColor;
	public final int incomingMapTextColor;
	
	public final int outgoingBubbleTextColor;
	public final int ftOutgoingNormalColor;
	public final int ftIncomingNormalColor;
	
	/**
	 * Holds AvatarWrapper values keyed by String. purgeAllBitmaps recycles their bitmaps before
	 * the map is cleared.
	 */
	public final Hashtable thumbCache = new Hashtable();   
	public boolean enabled = true;	
	
	/**
	 * Layout resource inflated for every new row in getView.
	 */
	protected final int rowLayoutRes;
	private long lastNotifyMillis;
	/**
	 * Null for chats without participant ordering; getParticipantColor then falls back to the last
	 * palette color.
	 */
	private final GroupChatBundle participantIndex;
	/**
	 * Fixed at construction. When true, every incoming row that asks for an avatar gets one
	 * regardless of position, and ChatTextView.setup is told to use participant coloring.
	 */
	private final boolean hasParticipantColors;
	/**
	 * 20 dp converted to pixels. It is used as the bubble's left margin next to a visible status
	 * icon.
	 */
	public final int avatarMarginPx;
	/**
	 * Maps a remote URI string to its Contact. lookupParticipant creates it lazily, or
	 * setContactCache supplies a map that callers can share.
	 */
	private HashMap contactCache;
	/**
	 * Call entries searched by updateCallPlusVisibility. Its narrowing step treats lower indexes
	 * as later calls, and each call's content2 must hold a duration in seconds.
	 */
	private final ArrayList participantEntries;
	/**
	 * ChatRowAdapter$2 uses it to skip read marking while the device is locked.
	 */
	final KeyguardManager keyguardManager;
	/**
	 * Set through setNeedsRefresh. It forces the next notifyDataSetChanged through the throttle
	 * and is cleared when that redraw is forwarded.
	 */
	private boolean pendingRefresh;
	/**
	 * Placeholder entry that bindRow renders as the load more row. It is matched by reference, not
	 * by content.
	 */
	private HistoryEntry pendingEntry;
	private View.OnClickListener pendingClickListener;
	private static final Pattern webUrlPattern = Patterns.WEB_URL;
	private Matcher linkMatcher;
	/**
	 * Read lazily from the controller config. It stays null until the controller is online, so the
	 * lookup is repeated on later calls.
	 */
	private String deliveryIndicatorSetting;	
	/**
	 * Delivery timeout in milliseconds; -1 means it has not been read yet.
	 */
	private int deliveryTimeoutCache = -1;
	/**
	 * Read once from PortalPreferences. It switches the outgoing status icons between the clock
	 * and animated set and the plain set.
	 */
	private boolean imMessageStatusEnabled = false;
	private final boolean groupChatShowDelivered;
	/**
	 * Set only when the adapter is created with a ChatActivity context. Supplies the pending
	 * position and the layout-pending check.
	 */
	private ChatActivity chatActivity;
	
	/**
	 * Reads colors and settings once, then calls notifyDataSetChanged. Because lastNotifyMillis is
	 * still zero, that call runs the pending position scan and reaches the base adapter unless the
	 * activity reports a pending layout.
	 */
	public ChatRowAdapter(final Context context, final int resource, final List objects,
			final GroupChatBundle participantIndex, final ArrayList participantEntries) {
		super(context, resource, objects);
		final Resources res = getContext().getResources();		
		textDecoColor = res.getColor(R.color.chat_row_text_deco);
		textDecoIncomingColor = res.getColor(R.color.chat_row_text_deco_incoming);
		fileTransferFailedColor = res.getColor(R.color.incoming_file_transefer_failed);
		
		outgoingTextColor = res.getColor(R.color.chat_row_outgoing_text_color);
		incomingTextColor = res.getColor(R.color.chat_row_incoming_text_color);
		outgoingMapTextColor = res.getColor(R.color.chat_row_outgoing_text_color);
		incomingMapTextColor = res.getColor(R.color.chat_row_incoming_text_color);
		
		outgoingBubbleTextColor = res.getColor(R.color.chat_row_outgoing_text_color);
		ftOutgoingNormalColor = res.getColor(R.color.chat_ft_outgoing_normal_color);
		ftIncomingNormalColor = res.getColor(R.color.chat_ft_incomoing_normal_color);
				
		rowLayoutRes = resource;
		
		this.participantIndex = participantIndex;
		
		// Participant colors need an initialized index; a null index disables them.
		if (participantIndex == null) {
			hasParticipantColors = false;
		}
		else {
			hasParticipantColors = participantIndex.isInitialized();
		}

		// For example, 20 dp at density 2.0 gives 40 px.
		avatarMarginPx = dpToPx(context, 20);
		keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		imMessageStatusEnabled = PortalPreferences.getInstance().getBoolean("IM_MESSAGE_STATUS");
		groupChatShowDelivered = getContext().getResources().getBoolean(R.bool.group_chat_show_delivered_as_displayed);
		this.participantEntries = participantEntries;
		// For any other context (the group transfer list) chatActivity stays null.
		if (context instanceof ChatActivity)
			chatActivity = (ChatActivity) context;
		notifyDataSetChanged();
	}	
	
	@Override
	public void add(Object object) {
		// Routes ArrayAdapter.add through the duplicate check, so every added object must be a
		// HistoryEntry or the cast throws.
		addIfAbsent((HistoryEntry) object);
	}

	//convert dp to px
	private int dpToPx(Context context, int valueInDp) {
		// The result is truncated, not rounded: 20 dp at density 1.5 gives 30 px, and at density
		// 1.33 it gives 26 (from 26.6).
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		float logicalDensity = displayMetrics.density;
		return (int) (valueInDp * logicalDensity);
	}

	/**
	 * Set the pending entry
	 * @param entry HistoryEntry
	 * @param listener OnClickListener
	 */
	public void setPendingEntry(HistoryEntry entry, View.OnClickListener listener) {
		// bindRow compares this by reference, so pass the very instance that sits in the list.
		pendingEntry = entry;
		pendingClickListener = listener;
	}

	/**
	 * Update the ancient HistoryEntry with the new HistoryEntry
	 * @param entry HistoryEntry, will replace it
	 * @return boolean, true if update, else false
	 */
	public boolean updateEntry(HistoryEntry entry) {
		// we start searching from bottom up
		int index = getCount() - 1;
		// Replaces the first match nearest the end at that same index, so the row keeps its place
		// in the list.
		while (index > -1) {
			HistoryEntry current = (HistoryEntry) getItem(index);
			if (isSameEntry(entry, current)) {
				Log.log("ChatRowAdapter: updateEntry: match found");
				// remove and insert may each trigger throttled notifications of their own; the
				// forced refresh that follows makes sure the replaced row is redrawn.
				remove(current);
				insert(entry, index);
				setNeedsRefresh(true);
				notifyDataSetChanged();
				return true;
			}
			index--;
		}
		Log.log("ChatRowAdapter: updateEntry: NO match found");
		return false;
	}

	@Override
	public void notifyDataSetChanged() {
		Log.log("ChatRowAdapter: notifyDataSetChanged");
		int pendingPos = -1;
		// For example, with entries [incoming, outgoing, outgoing] the scan stops at index 0. If
		// no entry is incoming, nothing is reported and the previous value stays.
		for (int i = getCount() - 1; i >= 0; i--) {
			HistoryEntry pos = (HistoryEntry) getItem(i);
			if (!pos.isOutgoing) {
				pendingPos = i;
				if (chatActivity != null)
					chatActivity.setPendingValue(pendingPos);
				break;
			}
		}

		final long now = System.currentTimeMillis();
		// Update at most once in 350 ms (and always the first time)
		if ((lastNotifyMillis + 350 < now && (chatActivity == null || !chatActivity.isLayoutPending())) || pendingRefresh) {
			Log.log("ChatRowAdapter: notifyDataSetChanged: call native notifyDataSetChanged");
			lastNotifyMillis = now;	
			pendingRefresh = false;
			super.notifyDataSetChanged();
		}
		// Runs even when the redraw was throttled.
		MmsCaches.getContentCache().onDataSetChanged();
	}	

	/**
	 * Update the delivery state of the chat, SMS or MMS entry with the given row id
	 * @param sipCallSessionId long, compared with the row id of the entry
	 * @param extra int , extra flag, e.g. failed
	 * @return int, 1 if an entry was updated, else 0
	 */
	public int updateDeliveryState(long sipCallSessionId, int extra) {
		// we start searching from bottom up
		int index = getCount() - 1;
		while (index > -1) {
			HistoryEntry current = (HistoryEntry) getItem(index);
			// Only chat entries with error code 10, and SMS or MMS entries, qualify, and the match
			// nearest the end wins.
			if (((current.errorCode == 10 && current.type == HistoryEntry.TYPE_CALL) ||
					"sms".equals(current.payload) ||
					"mms".equals(current.payload)) &&
					current.rowId == sipCallSessionId) {
				// The status code is derived from extra alone, with no message passed. An
				// SmsMessage2 payload also receives the raw extra value.
				current.extraFlags = SmsHelper.getStatusCode((SmsMessage2) null, extra);
				if (current.payload instanceof SmsMessage2) {
					((SmsMessage2) current.payload).status = extra;
				}
				// Forced so that the new status icon appears even inside the throttle window.
				setNeedsRefresh(true);
				notifyDataSetChanged();
				return 1;
			}
			index--;
		}
		return 0;
	}

	/**
	 * Determine the a HistoryEntry is equal to another
	 * @param entry HistoryEntry, the new entry
	 * @param current HistoryEntry
	 * @return boolean, true if the two entries are equal, else return false
	 */
	private boolean isSameEntry(HistoryEntry entry, HistoryEntry current) {
		boolean isSame = true;
		// Type and row id must agree for every type. After that, each type applies its own rule,
		// and types without a rule below never match.
		if (current.type != entry.type ||
				current.rowId != entry.rowId) {
			isSame = false;
		} else if (current.type == HistoryEntry.TYPE_CALL) {
			// A chat entry matches on msgId or, failing that, when the new entry's content2 equals
			// the old msgId. entry.msgId is dereferenced here, so it must be non-null.
			boolean hasMsgSessionId = false;
			if (current.rowId == entry.rowId) {
				hasMsgSessionId = entry.msgId.equals(current.msgId);
				if (!hasMsgSessionId) {
					hasMsgSessionId = entry.content2 != null && entry.content2.equals(current.msgId);
				}
			}
			if (!hasMsgSessionId) {
				isSame = false;
			}
		} else if (current.type == HistoryEntry.TYPE_FILE_TRANSFER) {
			// File transfers compare msgId; entry.msgId must be non-null.
			if (current.rowId != entry.rowId ||
					!entry.msgId.equals(current.msgId)) {
				isSame = false;
			}
		} else if (current.type == HistoryEntry.TYPE_AUDIO) {
			// An audio entry matches when msgId is equal, or when the new entry's fileSizeText
			// equals the old msgId. A null on the new side simply fails that alternative.
			if (entry.rowId != current.rowId ||
					(entry.msgId == null || !entry.msgId.equals(current.msgId)) &&
					(entry.fileSizeText == null || !entry.fileSizeText.equals(current.msgId))) {
				isSame = false;
			}
		} else if (current.type == HistoryEntry.TYPE_CONTACT) {
			// Participant entries match on remote URI; a null URI on the existing entry never
			// matches.
			if (current.rowId != entry.rowId || current.remoteUri == null ||
					!current.remoteUri.equals(entry.remoteUri)) {
				isSame = false;
			}
		} else if (current.type == HistoryEntry.TYPE_STATUS || current.type == HistoryEntry.TYPE_EMERGENCY) {
			// Status and emergency entries compare only msgId, beyond the common type and row id
			// check.
			if (current.msgId == null || !current.msgId.equals(entry.msgId)) {
				isSame = false;
			}
		} else {
			isSame = false;
		}
		return isSame;
	}

	@Override
	public View getView(final int position, View rowView, final ViewGroup parent) {
		HistoryEntry current = null;
		final Context context = getContext();
		ChatRowAdapter$ChatRowViewHolder holder;

		// View-holder pattern: a new row is inflated once and its child views are stored in the
		// tag; recycled rows reuse them. The row is inflated without a parent, so no parent layout
		// params are applied to its root.
		if (rowView == null) {
			final LayoutInflater inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(rowLayoutRes, null);
			holder = new ChatRowAdapter$ChatRowViewHolder();
			holder.normalMode = rowView.findViewById(R.id.normal_mode);
			holder.fileTransferView = (FiletransferView) rowView.findViewById(R.id.ft_transfering);
			holder.singleMode = rowView.findViewById(R.id.single_mode);
			holder.fromView = (TextView) rowView.findViewById(R.id.chat_row_from);
			holder.dateAreaLeft = (TextView) rowView.findViewById(R.id.date_area_left);
			holder.dateAreaRight = (TextView) rowView.findViewById(R.id.date_area_right);
			holder.dateAreaFileLeft = (TextView) rowView.findViewById(R.id.date_area_file_left);
			holder.dateAreaFileRight = (TextView) rowView.findViewById(R.id.date_area_file_right);
			holder.dateAreaMapLeft = (TextView) rowView.findViewById(R.id.date_area_map_left);
			holder.dateAreaMapRight = (TextView) rowView.findViewById(R.id.date_area_map_right);
			holder.statusIcon = (ImageView) rowView.findViewById(R.id.chat_row_status_icon);
			holder.chatArea = rowView.findViewById(R.id.chat_area);
			holder.senderView = (TextView) rowView.findViewById(R.id.chat_row_msg_sender);
			holder.normalModeContent = (RelativeLayout) rowView.findViewById(R.id.normal_mode_content);
			holder.fileStateLeft = (ImageView) rowView.findViewById(R.id.chat_file_transfer_state_left);
			holder.fileStateRight = (ImageView) rowView.findViewById(R.id.chat_file_transfer_state_right);
			holder.filePreview = (FiletransferView) rowView.findViewById(R.id.chat_file_transfer_preview);
			holder.imageVideoPreview = (FiletransferView) rowView.findViewById(R.id.chat_image_video_transfer_preview);
			holder.audioPreview = (AudioFiletransferView) rowView.findViewById(R.id.chat_audio_file_transfer_preview);
			holder.stickerPreview = (StickerFiletransferView) rowView.findViewById(R.id.chat_sticker_file_transfer_preview);
			holder.bgImage = rowView.findViewById(R.id.bg_image);
			holder.statusMsg = (TextView) rowView.findViewById(R.id.chat_row_status_msg);
			holder.mapView = rowView.findViewById(R.id.map_view);
			holder.statusMsgArea = rowView.findViewById(R.id.chat_row_status_msg_area);
			holder.dotLine1 = rowView.findViewById(R.id.dot_line1);
			holder.dotLine2 = rowView.findViewById(R.id.dot_line2);
			holder.avatarView = (ImageView) rowView.findViewById(R.id.chat_row_avatar);
			holder.loadMoreView = rowView.findViewById(R.id.chat_row_load_more);
			holder.rotatingLayout = (RelativeLayout) rowView.findViewById(R.id.rotating_layout);
			holder.textShowContent = (TextView) rowView.findViewById(R.id.text_show_content);
			holder.callPlusIcon = (ImageView) rowView.findViewById(R.id.chat_row_call_plus_icon);
			holder.callPlusLeftIcon = (ImageView) rowView.findViewById(R.id.chat_file_transfer_call_plus_left);
			holder.callPlusRightIcon = (ImageView) rowView.findViewById(R.id.chat_file_transfer_call_plus_right);

			rowView.setTag(holder);
		} else {
			holder = (ChatRowAdapter$ChatRowViewHolder) rowView.getTag();
		}

		// The previous entry is passed along so bindRow can decide whether to show date headers.
		try {
			current = (HistoryEntry) getItem(position);
			HistoryEntry prev = null;
			if (position > 0) {
				prev = (HistoryEntry) getItem(position - 1);
			}
			bindRow(holder, prev, current, position);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			scheduleRefresh();
		}
		return rowView;
	}

	/**
	 * Posts ChatRowAdapter$1 only when there is a current activity that is not finishing and a UI
	 * handler exists; otherwise the refresh is dropped. Errors are printed rather than thrown
	 * because this runs from getView.
	 */
	private void scheduleRefresh() {
		try {
			Activity activity = UIController.getCurrentActivity();
			Handler handler = UIController.getUiHandler();
			if (activity != null && handler != null && !activity.isFinishing()) {
				handler.postDelayed(new ChatRowAdapter$1(this), 250);
			}
		}
		catch(Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Binds a history entry to the views of a chat row after resetting them.
	 * @param holder ChatRowViewHolder, the holder of this chat node view
	 * @param prev HistoryEntry, the entry above, or null
	 * @param current HistoryEntry, the chat history entry
	 * @param position int, the position of the row
	 */
	public void bindRow(final ChatRowAdapter$ChatRowViewHolder holder, HistoryEntry prev, HistoryEntry current, int position) {
		// Hides the avatar first; the type binders below show it again for incoming rows that
		// qualify.
		refreshAvatarView(holder, current, false, position);
		// Every section and listener is reset because the holder may come from a row of a
		// different type.
		holder.normalMode.setVisibility(View.GONE);
		holder.fileTransferView.setVisibility(View.GONE);
		holder.singleMode.setVisibility(View.GONE);
		holder.fromView.setVisibility(View.GONE);
		holder.statusIcon.setVisibility(View.GONE);
		holder.chatArea.setVisibility(View.GONE);
		holder.fileStateLeft.setVisibility(View.GONE);
		holder.fileStateRight.setVisibility(View.GONE);
		holder.filePreview.setVisibility(View.GONE);
		holder.imageVideoPreview.setVisibility(View.GONE);
		holder.audioPreview.setVisibility(View.GONE);
		holder.stickerPreview.setVisibility(View.GONE);
		holder.loadMoreView.setVisibility(View.GONE);
		holder.statusMsgArea.setVisibility(View.GONE);
		holder.dotLine1.setVisibility(View.GONE);
		holder.dotLine2.setVisibility(View.GONE);
		holder.statusMsg.setVisibility(View.GONE);
		holder.mapView.setVisibility(View.GONE);
		holder.mapView.findViewById(R.id.map_default).setVisibility(View.GONE);
		holder.mapView.findViewById(R.id.map).setVisibility(View.GONE);
		holder.textShowContent.setVisibility(View.GONE);
		holder.filePreview.setOnClickListener(null);
		holder.imageVideoPreview.setOnClickListener(null);
		holder.audioPreview.setOnClickListener(null);
		holder.stickerPreview.setOnClickListener(null);
		holder.normalModeContent.setOnClickListener(null);
		holder.loadMoreView.setOnClickListener(null);
		holder.fileTransferView.setOnClickListener(null);
		holder.rotatingLayout.setOnTouchListener(null);
		holder.normalModeContent.setOnTouchListener(null);
		holder.callPlusIcon.setVisibility(View.GONE);
		holder.callPlusLeftIcon.setVisibility(View.GONE);
		holder.callPlusRightIcon.setVisibility(View.GONE);
		linkMatcher = null;

		// dateChanged ends up true for every row except the pending entry.
		boolean dateChanged = true;
		if (prev == null) {
			dateChanged = true;
		} else if (current == pendingEntry) {
			dateChanged = false;
		} else {
			final long diff = current.timestamp - prev.timestamp;
			Log.log("ChatRowAdapter: invokeChange: difference=", diff);
			dateChanged |= diff > 360 * 1000;
		}

		// The chat date header appears only when the formatted chat date differs from the previous
		// entry's. For example, two messages that format to the same date share one header.
		boolean dateTimeChanged = false;
		if (prev == null) {
			dateTimeChanged = true;
		} else if (current == pendingEntry) {
			dateTimeChanged = false;
		} else {
			final String prevDate = TimeFormatter.getHistoryEntryChatDate(getContext(), prev);
			final String currentDate =
					TimeFormatter.getHistoryEntryChatDate(getContext(), current);
			dateTimeChanged = !prevDate.equals(currentDate);
		}

		// The pending entry shows only the load more row, wired to the listener from
		// setPendingEntry.
		if (current == pendingEntry) {
			holder.singleMode.setVisibility(View.VISIBLE);
			holder.loadMoreView.setVisibility(View.VISIBLE);
			holder.loadMoreView.setOnClickListener(pendingClickListener);
		} else if (HistoryEntry.TYPE_CONTACT == current.type) {
			// For participant change rows the text comes from TimeFormatter. An unknown contact
			// passes a null name, and a null text hides the row.
			markDisplayed(current);
			String callState = TimeFormatter.getParticipantChangeText(
				current,
				getParticipantName(current.remoteUri, current.remoteDisplayName, true));

			if (callState == null) {
				holder.singleMode.setVisibility(View.GONE);
			} else {
				holder.statusMsgArea.setVisibility(View.VISIBLE);
				holder.statusMsg.setVisibility(View.VISIBLE);
				holder.singleMode.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams statusParams = (RelativeLayout.LayoutParams) holder.statusMsg.getLayoutParams();
				// content is parsed as an int. Unparsable content leaves 0, which, like any value
				// other than -1, takes the full-width boxed branch.
				int i = 0;
				try {
					i = Integer.parseInt(current.content);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (i != -1) {
					holder.statusMsg.setText(callState);
					holder.statusMsg.setBackgroundResource(R.drawable.chat_status_msg_new_bg);
					statusParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				} else {
					// For -1, a plain wrapped message appears between dot lines. Extra flag 12, 10
					// or 1 prefixes a reason, and flag 1 drops the participant text. For example,
					// flag 10 gives the reason, a newline, then the state text, " - " and the
					// date.
					holder.dotLine1.setVisibility(View.VISIBLE);
					holder.dotLine2.setVisibility(View.VISIBLE);
					String reasonText = "";
					boolean singleRow = false;
					if (current.extraFlags == 12) {
						reasonText = getContext().getString(R.string.chat_ended_no_join);
					}
					else if (current.extraFlags == 10) {
						reasonText = getContext().getString(R.string.chat_ended_ua);
					}
					else if (current.extraFlags == 1) {
						reasonText = getContext().getString(R.string.chat_ended_by_local);
						singleRow = true;
					}

					if (TextUtils.isEmpty(reasonText)) {
						callState += "\n" + TimeFormatter.getHistoryEntryChatDate(getContext(), current);
					}
					else {
						if (singleRow) {
							reasonText += "\n" + TimeFormatter.getHistoryEntryChatDate(getContext(), current);
						}
						else {
							reasonText += "\n" + callState + " - " + TimeFormatter.getHistoryEntryChatDate(getContext(), current);
						}
						callState = reasonText;
					}
					holder.statusMsg.setText(callState);
					holder.statusMsg.setBackgroundResource(0);
					statusParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				}
				holder.statusMsg.setLayoutParams(statusParams);
			}
		} else {
			// All other entries are marked displayed, aligned left or right by direction, and
			// given the themed bubble background.
			markDisplayed(current);
			layoutNormalModeContent(current, holder.rotatingLayout);
			ThemeWrapper.applyBubbleBackground(getContext(), current, holder.normalModeContent);
			// Outgoing rows use the right-hand date areas and incoming rows the left-hand ones.
			// bindDateAreas then hides the pairs that do not fit the entry type.
			if (current.isOutgoing && dateChanged) {
				holder.dateAreaLeft.setVisibility(View.GONE);
				holder.dateAreaRight.setVisibility(View.VISIBLE);
				holder.dateAreaFileLeft.setVisibility(View.GONE);
				holder.dateAreaFileRight.setVisibility(View.VISIBLE);
				holder.dateAreaMapLeft.setVisibility(View.GONE);
				holder.dateAreaMapRight.setVisibility(View.VISIBLE);
			} else if (dateChanged) {
				holder.dateAreaLeft.setVisibility(View.VISIBLE);
				holder.dateAreaRight.setVisibility(View.GONE);
				holder.dateAreaFileLeft.setVisibility(View.VISIBLE);
				holder.dateAreaFileRight.setVisibility(View.GONE);
				holder.dateAreaMapLeft.setVisibility(View.VISIBLE);
				holder.dateAreaMapRight.setVisibility(View.GONE);
			}
			holder.normalMode.setVisibility(View.VISIBLE);
			if (dateChanged) {
				bindDateAreas(current, holder.dateAreaRight, holder.dateAreaLeft, holder.dateAreaFileLeft, holder.dateAreaFileRight,
						holder.dateAreaMapRight, holder.dateAreaMapLeft);
			}

			if (dateTimeChanged) {
				setDateText(current, holder.fromView);
			}

			// Any other type throws IllegalArgumentException, and getView catches only
			// IndexOutOfBoundsException.
			if (HistoryEntry.TYPE_CALL == current.type) {
				updateStatusIcon(current, holder.statusIcon);
				bindBubble(current, holder, holder.chatArea, position);
			} else if (HistoryEntry.TYPE_AUDIO == current.type || HistoryEntry.TYPE_STATUS == current.type ||
					HistoryEntry.TYPE_EMERGENCY == current.type) {
				// Audio, status and emergency rows put their status icon in fileStateLeft instead
				// of statusIcon.
				updateStatusIcon(current, holder.fileStateLeft);
				bindBubble(current, holder, holder.chatArea, position);
			} else if (HistoryEntry.TYPE_FILE_TRANSFER == current.type) {
				bindFilePreview(current, holder, position);
			} else if (HistoryEntry.TYPE_NOTIFICATION == current.type) {
				bindFtPreview(current, holder, position);
			} else {
				throw new IllegalArgumentException("invokeChange : unknown history type");
			}
			// Runs after the type binder, for both bubble rows and file rows.
			updateCallPlusVisibility(current, holder);
		}
	}

	/**
	 * Shows the call plus icon when the entry's time falls inside a participant call, that is
	 * between the call's timestamp and timestamp plus content2 seconds. The compared time is the
	 * timestamp for file transfers. For other types it is fileSizeText parsed as a long when
	 * present, otherwise the timestamp.
	 */
	private void updateCallPlusVisibility(HistoryEntry current, ChatRowAdapter$ChatRowViewHolder holder) {
		boolean visible = false;
		final AppSettings settings = BeamApp.getConfig();
		if (settings != null && settings.callPlusEnabled && participantEntries != null && participantEntries.size() > 0) {
			int left = 0;
			int right = participantEntries == null ? 0 : participantEntries.size() - 1;
			HistoryEntry call = null ;
			long toCompare = 0 ;
			toCompare = current.type == HistoryEntry.TYPE_FILE_TRANSFER ? current.timestamp : 
				!TextUtils.isEmpty(current.fileSizeText) ? Long.parseLong(current.fileSizeText) : current.timestamp ;
			boolean searching = true ;
			// narrow the range of calls that may contain the entry's time
			while(searching) {
				final int mid = left + (right - left) / 2;
				call = (HistoryEntry) participantEntries.get(mid) ;
				// content2 must parse as a number of seconds, or NumberFormatException is thrown.
				long dur = Long.parseLong(call.content2) * 1000 ;
				// A time at or after mid's start moves right down to mid, and an earlier time
				// moves left up. This repeats until neither bound can move, and the loop below
				// then tests every call between the two bounds.
				if (toCompare >= call.timestamp && right != mid) {
					right = mid;
				}
				else if (toCompare <= (call.timestamp + dur) && left != mid) {
					left = mid;
				}
				else {
					searching = false;
				}
			}
			for (int i = left; i <= right; i++) {
				call = (HistoryEntry) participantEntries.get(i);
				long start = call.timestamp ;
				long end = start +  (Long.parseLong(call.content2) * 1000) ;
				if(start <= toCompare && toCompare <= end) {
					visible = true ;
					break;
				}
			}
		}
		// Chat rows use callPlusIcon. File transfers use the left icon when outgoing and the right
		// icon when incoming. Other types keep all three hidden from bindRow's reset.
		if (HistoryEntry.TYPE_CALL == current.type) {
			holder.callPlusIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		else {
			if (HistoryEntry.TYPE_FILE_TRANSFER == current.type) {
				if (current.isOutgoing) {
					holder.callPlusLeftIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
				}
				else {
					holder.callPlusRightIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
				}
			}
		}
	}
	
	/**
	 * If showAvatar is false or the entry is outgoing, the avatar is hidden and the bubble is
	 * detached from it. For an incoming row in a participant-colored chat, the sender's avatar is
	 * shown. Otherwise only a status, emergency, file or chat row at ChatActivity's pending
	 * position gets one, which marks the newest incoming message. Rows that do not qualify keep
	 * the hidden state set at the start of bindRow.
	 */
	private void refreshAvatarView(ChatRowAdapter$ChatRowViewHolder holder, HistoryEntry current, boolean showAvatar, int position) {
		Log.logDebug("ChatRowAdapter: refreshAvatarView: isVisible=", showAvatar);
		if (showAvatar && !current.isOutgoing) {
			if (hasParticipantColors) {
				AvatarWrapper avatar = loadAvatar(lookupParticipant(current.remoteUri, current.remoteDisplayName));
				if (avatar.bitmap == null) {
					holder.avatarView.setImageResource(avatar.resourceId);
				}
				else {
					holder.avatarView.setImageBitmap(avatar.bitmap);
				}
				holder.avatarView.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.rotatingLayout.getLayoutParams();
				// Anchoring the bubble RIGHT_OF the avatar and clearing ALIGN_PARENT_LEFT (value
				// 0) places it beside the avatar.
				params.addRule(RelativeLayout.RIGHT_OF, holder.avatarView.getId());
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				holder.rotatingLayout.setLayoutParams(params);
			}
			else {
				if (chatActivity != null && chatActivity.getPendingValue() == position 
					&& (HistoryEntry.TYPE_STATUS == current.type || HistoryEntry.TYPE_EMERGENCY == current.type
									|| HistoryEntry.TYPE_FILE_TRANSFER == current.type || HistoryEntry.TYPE_CALL == current.type)) {
					AvatarWrapper avatar = loadAvatar(lookupParticipant(current.remoteUri, current.remoteDisplayName));
					if (avatar.bitmap == null) {
						holder.avatarView.setImageResource(avatar.resourceId);
					}
					else {
						holder.avatarView.setImageBitmap(avatar.bitmap);
					}
					holder.avatarView.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.rotatingLayout.getLayoutParams();
					params.addRule(RelativeLayout.RIGHT_OF, holder.avatarView.getId());
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
					holder.rotatingLayout.setLayoutParams(params);
				}
			}
		}
		else {
			holder.avatarView.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.rotatingLayout.getLayoutParams();
			params.addRule(RelativeLayout.RIGHT_OF, 0);
			holder.rotatingLayout.setLayoutParams(params);
		}	
	}
	
	/**
	 * Looks up the avatar by contact uid in the app-wide cache. On a miss it loads the contact
	 * record avatar and falls back to the default profile drawable, type 5, when there is no
	 * bitmap. The result, fallback included, is stored so later rows reuse it; contact must be
	 * non-null.
	 */
	private AvatarWrapper loadAvatar(Contact contact) {
		AvatarCache cache = BeamApp.getAvatarCache();
		AvatarWrapper value = null;
		if (cache != null) {
			value = cache.getAvatar(contact.uid);
		}

		if (value == null) {
			value = new AvatarWrapper();
			value.uid = contact.uid;
			try {
				value.bitmap = UIController.getContactRecordAvatar(contact, 0);
			}
			catch(Exception e) {
				e.printStackTrace();
			}

			if (value.bitmap == null) {
				value.resourceId = R.drawable.contacts_icon_profile_black;
				value.type = 5;
			}

			if (cache != null) {
				cache.putAvatar(value);
			}
		}
		return value;
	}
	
	
	/**
	 * Hands read and displayed marking to ThreadManager with no delay, so bindRow does no
	 * content-resolver or service work on the UI thread. Posting errors are only printed.
	 */
	private void markDisplayed(final HistoryEntry current) {
		try {
			ThreadManager.post(new ChatRowAdapter$2(this, current), 0);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Check if the file transfer is audio file
	 * 
	 * @param current HistoryEntry
	 * @return boolean isAudio check result
	 */
	private boolean isAudio(HistoryEntry current) {
		String mimeType = null;
		if (current.content.startsWith("content://mms/")) {
			mimeType = UIController.getMimeTypeForEntry(current);
		} else {
			mimeType = UIController.getMimeTypeFromPath(current.content);
		}
		return mimeType != null && mimeType.startsWith("audio/");
	}
	
	/**
	 * Check if the file is video or image file
	 * 
	 * @param current HistoryEntry
	 * @return boolean isImageOrVideo check result
	 */
	private boolean isImageOrVideo(HistoryEntry current) {
		// Uses the same MIME lookup as isAudio. For example, image/png and video/mp4 match,
		// audio/amr does not.
		String mimeType = null;
		if (current.content.startsWith("content://mms/")) {
			mimeType = UIController.getMimeTypeForEntry(current);
		} else {
			mimeType = UIController.getMimeTypeFromPath(current.content);
		}
		return mimeType != null && 
				(mimeType.startsWith("image/") || mimeType.startsWith("video/"));
	}

    /**
     * Picks one preview per file entry, checked in this order: unfinished or failed incoming
     * transfer, sticker, audio, image or video, then generic file. The last updateEntry argument
     * is 0 for the in-progress view and for unfinished audio, and 1 otherwise.
     */
    private void bindFilePreview(HistoryEntry current, ChatRowAdapter$ChatRowViewHolder holder, int position) {
		if (isFileTransfer(current)) {
			holder.fileTransferView.setRowView(holder.fileTransferView);
			holder.fileTransferView.updateEntry(R.layout.chat_row_file_transfered_preview_incoming, current, this, 0);
			holder.fileTransferView.setVisibility(View.VISIBLE);
		} else if (TimeFormatter.isStickerEntry(current)) {
			// Stickers are drawn without the bubble background.
			holder.normalModeContent.setBackgroundResource(0);
			holder.fileStateLeft.setVisibility(View.GONE);
			holder.fileStateRight.setVisibility(View.GONE);
			holder.stickerPreview.updateEntry(R.layout.chat_row_sticker_file_transfered_preview, current, this, 1);
			holder.stickerPreview.setVisibility(View.VISIBLE);
		} else if (isAudio(current)) {
			if (current.extraFlags == FileTransferInfo.STATE_SUCCESSFUL) {
				holder.audioPreview.updateEntry(R.layout.chat_row_audio_file_transfered_preview, current, this, 1);
			} else {
				holder.audioPreview.updateEntry(R.layout.chat_row_audio_file_transfered_preview, current, this, 0);
			}
			holder.audioPreview.setVisibility(View.VISIBLE);
		} else if (isImageOrVideo(current)) {
			holder.imageVideoPreview.setRowView(holder.imageVideoPreview);
			if (current.extraFlags == FileTransferInfo.STATE_SUCCESSFUL) {
				holder.imageVideoPreview.updateEntry(R.layout.chat_row_file_transfered_preview, current, this, 1);
			} else {
				holder.imageVideoPreview.updateEntry(R.layout.chat_row_file_transfered_preview, current, this, 1);
			}
			holder.imageVideoPreview.setVisibility(View.VISIBLE);
		} else {  
			holder.filePreview.setRowView(holder.filePreview);
			if (current.extraFlags == FileTransferInfo.STATE_SUCCESSFUL) {
				holder.filePreview.updateEntry(R.layout.chat_row_file_transfered_preview_small, current, this, 1);
			} else {
				holder.filePreview.updateEntry(R.layout.chat_row_file_transfered_preview_small, current, this, 1);
				// Each bind of an unfinished generic file schedules a forced redraw 1500 ms later,
				// so redraws repeat while such a row stays unfinished and visible.
				UIController.getUiHandler().postDelayed(new ChatRowAdapter$3(this), 1500);
			}
			holder.filePreview.setVisibility(View.VISIBLE);
		}
		if (!current.isOutgoing) {
			// Incoming rows ask for the avatar; refreshAvatarView decides by its own rules whether
			// to show it.
			refreshAvatarView(holder, current, true, position);
		}
		// Runs last, so the state markers reflect extraFlags after the preview has been set.
		updateFtMarker(current, holder.fileStateLeft, holder.fileStateRight);
	}
	
    /**
	 * Check current file transfer entry status, only check incoming files.
	 */
	private boolean isFileTransfer(HistoryEntry current) {
		// Outgoing entries never qualify. Incoming ones qualify in any unfinished, failed or
		// forbidden state, so successfully received files fall through to the other previews.
		boolean isFileTransfer = current.isOutgoing ? false :
			(current.extraFlags == FileTransferInfo.STATE_PENDING ||
			 current.extraFlags == FileTransferInfo.STATE_DEFERRED ||
			 current.extraFlags == FileTransferInfo.STATE_ACCEPTING ||
			 current.extraFlags == FileTransferInfo.STATE_QUEUED ||
			 current.extraFlags == FileTransferInfo.STATE_FAILED ||
			 current.extraFlags == FileTransferInfo.STATE_ACTIVE ||
			 current.extraFlags == FileTransferInfo.STATE_FORBIDDEN);
		return isFileTransfer;
	}

	private void bindFtPreview(HistoryEntry current, ChatRowAdapter$ChatRowViewHolder holder, int position) {
		// Notification entries appear as completed file previews. The overwrite changes the entry
		// object itself, so the new flag stays on it in the adapter's list.
		current.extraFlags = FileTransferInfo.STATE_SUCCESSFUL;
		holder.filePreview.setRowView(holder.filePreview);
		holder.filePreview.updateEntry(R.layout.chat_row_file_transfered_preview, current, this, 1);
		holder.filePreview.setVisibility(View.VISIBLE);
		updateFtMarker(current, holder.fileStateLeft, holder.fileStateRight);			
		if (!current.isOutgoing) {
			refreshAvatarView(holder, current, true, position);
		}
	}
	
	/**
	 * Bind of the date area
	 * 
	 * @param dateAreaRight TextView 
	 * @param dateAreaLeft TextView 
	 * @param dateAreaFileLeft TextView , date view for left file
	 * @param dateAreaFileRight TextView, date view for right file
	 */
	public void bindDateAreas(HistoryEntry current, final TextView dateAreaRight,
			final TextView dateAreaLeft, TextView dateAreaFileLeft, TextView dateAreaFileRight
			, TextView dateAreaMapRight, TextView dateAreaMapLeft) { 
		// Fills one pair of date views per type: the file pair for file transfers, the map pair
		// for status, and the text pair otherwise. The other two pairs are hidden, and the filled
		// pair keeps the left or right visibility that bindRow chose.
		if (current.type == HistoryEntry.TYPE_FILE_TRANSFER) {
			String time = TimeFormatter.getHistoryEntryDate(getContext(), current);
			// date area for left
			dateAreaFileLeft.setText(time);
			dateAreaFileLeft.setTextColor(getContext().getResources().getColor(R.color.chat_row_text_date));
			// date area for right
			dateAreaFileRight.setText(time);
			dateAreaFileRight.setTextColor(getContext().getResources().getColor(R.color.chat_row_text_date));

			dateAreaRight.setVisibility(View.GONE);
			dateAreaLeft.setVisibility(View.GONE);
			dateAreaMapRight.setVisibility(View.GONE);
			dateAreaMapLeft.setVisibility(View.GONE);
		} else if (current.type == HistoryEntry.TYPE_STATUS) {
			String time = TimeFormatter.getHistoryEntryDate(getContext(), current);
			dateAreaMapRight.setText(time);
			dateAreaMapRight.setTextColor(getContext().getResources().getColor(R.color.chat_row_text_date));
			dateAreaMapLeft.setText(time);
			dateAreaMapLeft.setTextColor(getContext().getResources().getColor(R.color.chat_row_text_date));

			dateAreaRight.setVisibility(View.GONE);
			dateAreaLeft.setVisibility(View.GONE);
			dateAreaFileLeft.setVisibility(View.GONE);
			dateAreaFileRight.setVisibility(View.GONE);
		} else {
			String time = TimeFormatter.getHistoryEntryDate(getContext(), current);
			dateAreaRight.setText(time);
			dateAreaRight.setTextColor(getContext().getResources().getColor(R.color.chat_row_text_date));
			dateAreaLeft.setText(time);
			dateAreaLeft.setTextColor(getContext().getResources().getColor(R.color.chat_row_text_date));

			dateAreaFileLeft.setVisibility(View.GONE);
			dateAreaFileRight.setVisibility(View.GONE);
			dateAreaMapRight.setVisibility(View.GONE);
			dateAreaMapLeft.setVisibility(View.GONE);
		}
	}
	
	public void setDateText(HistoryEntry current, TextView fromView) {
		// Shows the chat date header in fromView; bindRow calls this only when the date differs
		// from the previous row's.
		String dateText = TimeFormatter.getHistoryEntryChatDate(getContext(), current);
		fromView.setText(dateText);
		fromView.setTextColor(getContext().getResources().getColor(R.color.chat_row_text_date));
		fromView.setVisibility(View.VISIBLE);
	}
	
	private boolean needsParticipantName(HistoryEntry current) {
		// Names show only for incoming audio entries and for incoming status entries with
		// content2. && binds tighter than ||, so the content2 check applies to status only.
		return !current.isOutgoing && (current.type == HistoryEntry.TYPE_AUDIO ||
				current.type == HistoryEntry.TYPE_STATUS && current.content2 != null);
	}
	
	private int getParticipantColor(String remoteUri) {
		// Picks the palette color at the participant's index. A null index, an unknown participant
		// (-1) or an index past the palette gets the last color. For example, with 8 colors, index
		// 3 gives colors[3] and index 9 gives colors[7].
		int index = participantIndex == null ? -1 : participantIndex.indexOfParticipant(remoteUri);
		Log.logDebug("ChatRowAdapter: getParticipantColor: uri=", remoteUri, ", index=", index);
		final int[] colors = EmojiCatalog.palette;
		int color = colors[colors.length - 1];
		try {
			if (index > -1 && index < colors.length) {
				color = colors[index];
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return color;
	}
	
	void bindSenderName(HistoryEntry current, ChatRowAdapter$ChatRowViewHolder holder, 
			String remoteUri, String remoteDisplayName) {
		// Shows "Name:" in the participant's color, or hides the sender line. Called directly for
		// chat rows, and from ChatRowAdapter$4$1 once SMS or MMS content has loaded.
		if (needsParticipantName(current)) {
			holder.senderView.setVisibility(View.VISIBLE);
			holder.senderView.setText(getParticipantName(remoteUri, remoteDisplayName, false) + ":");
			holder.senderView.setTextColor(getParticipantColor(remoteUri));
		}
		else {
			holder.senderView.setVisibility(View.GONE);			
		}
	}
	
	public void bindBubble(HistoryEntry current, ChatRowAdapter$ChatRowViewHolder holder, 
			View bubbleContainer, int position) {
		// The bubble shows for audio, chat, status and emergency entries, and for file transfers
		// with flag 5; otherwise it is hidden.
		final boolean transfered = current.type == HistoryEntry.TYPE_FILE_TRANSFER &&
				current.extraFlags == 5;

		final RelativeLayout.LayoutParams llp 
		= (RelativeLayout.LayoutParams) bubbleContainer.getLayoutParams();
		// Margins are reset first because a recycled row keeps the margins of its previous entry.
		llp.setMargins(0, 0, 0, 0);
		needsParticipantName(current);

		if (!"sms".equals(current.payload) && !"mms".equals(current.payload)) {
			bindSenderName(current, holder, current.remoteUri, current.remoteDisplayName);
		} 
		else {
			// the sender of an SMS/MMS is bound once its content has been loaded
			MmsCaches.getContentCache().loadContent(getContext(), (String) current.payload, current.rowId,
					new ChatRowAdapter$4(this, current, bubbleContainer, holder));
		}
		
		if (transfered || current.type == HistoryEntry.TYPE_AUDIO ||
				current.type == HistoryEntry.TYPE_CALL ||
				current.type == HistoryEntry.TYPE_STATUS ||
				current.type == HistoryEntry.TYPE_EMERGENCY) {
			bubbleContainer.setVisibility(View.VISIBLE);
			final ChatTextView gv = (ChatTextView) bubbleContainer.findViewById(R.id.chat_row_msg);
			if (current.type == HistoryEntry.TYPE_AUDIO) {
				final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) gv.getLayoutParams();
				// The 16 is raw pixels, not dp.
				lp.setMargins(16, 0, 0, 0);
				gv.setLayoutParams(lp);
			}
			// setup passes in the container, the coloring mode and the map view before bind fills
			// in the entry.
			gv.setup(this, holder.normalModeContent, hasParticipantColors, 
					holder.mapView);
			gv.bind(current);
			if (current.type == HistoryEntry.TYPE_STATUS) {
				// Status rows hide the text and show their content through the map view, whose
				// default label color is set here.
				gv.setVisibility(View.GONE);
				try {
					TextView mapView = (TextView) holder.mapView.findViewById(R.id.map_default);
					if (mapView != null) {
						mapView.setTextColor(current.isOutgoing ? incomingTextColor : outgoingMapTextColor);
					}
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
			else {
				gv.setVisibility(View.VISIBLE);
			}
			// The left margin is avatarMarginPx beside a visible status icon. Without a visible
			// icon, outgoing chat and audio rows keep 0, outgoing status rows get 3, and every
			// remaining case gets 3.
			if (current.type == HistoryEntry.TYPE_CALL && current.isOutgoing) {
				if (holder.statusIcon != null && holder.statusIcon.getVisibility() == View.VISIBLE) {
					llp.setMargins(avatarMarginPx, 0, 0, 0);
				}
			} else if (current.type == HistoryEntry.TYPE_AUDIO) {
				if (holder.statusIcon != null && holder.statusIcon.getVisibility() == View.VISIBLE) {
					llp.setMargins(avatarMarginPx, 0, 0, 0);
				}
			} else if (current.type == HistoryEntry.TYPE_STATUS && current.isOutgoing) {
				if (holder.statusIcon != null && holder.statusIcon.getVisibility() == View.VISIBLE) {
					llp.setMargins(avatarMarginPx, 0, 0, 0);
				}
				else
					llp.setMargins(3, 0, 0, 0);
			}
			else {
				llp.setMargins(3, 0, 0, 0);
			}
			// Junk entries show the blocked icon.
			bubbleContainer.findViewById(R.id.chat_blocked_icon).setVisibility(current.isJunk ? View.VISIBLE: View.GONE);
			
			if (!current.isOutgoing) {
				refreshAvatarView(holder, current, true, position);
			}

			// Clears any touch listener left over from a recycled row.
			gv.setOnTouchListener(null);
		} else {
			bubbleContainer.setVisibility(View.GONE);
		}
	}

	public void updateStatusIcon(HistoryEntry current, ImageView statusIcon) {
		// Outgoing chat, audio, status and emergency entries get an icon chosen from extraFlags;
		// incoming entries and other types hide it.
		if (current.type == HistoryEntry.TYPE_CALL && current.isOutgoing) {
			statusIcon.setVisibility(View.VISIBLE);
			// Chat rows are checked in order: flag 2, 128, 1 (where error code 10 picks between
			// two icons), 4096, and then error code 10 alone hides the icon. Only after those does
			// the delivery timeout decide.
			if (current.extraFlags == 2) {
				statusIcon.setImageResource(R.drawable.icon_msg_not_sent);
			}
			else if(current.extraFlags == 128) {
				statusIcon.setImageResource(R.drawable.status_displayed);
			}
			else if(current.extraFlags == 1) {
				if (current.errorCode == 10) {
					statusIcon.setImageResource(R.drawable.status_displayed); 
				}
				else {
					statusIcon.setImageResource(R.drawable.status_stored); 
				}
			}
			else if (current.extraFlags == 4096) {
				if (imMessageStatusEnabled) {
					statusIcon.setImageResource(R.drawable.status_clock);
				}
				else {
					statusIcon.setImageResource(R.drawable.status_pending);
				}
			}
			else if (current.errorCode == 10) {
				statusIcon.setVisibility(View.GONE);
			}
			else {
				final int deliveryTimeout = getDeliveryTimeout();
				final boolean pending = current.extraFlags == 2048;
				final boolean isSmsEnabled = BeamApp.getConfig().smsEnabled;
				// A timeout of 0 or less disables the check. For example, with a 30000 ms timeout,
				// a message sent 45 s ago counts as timed out.
				final boolean isTimedOut = deliveryTimeout > 0 ? System.currentTimeMillis() - current.timestamp > deliveryTimeout : false;
				Log.logDebug("ChatRowAdapter: onHandleReadStatus: deliveryTimeout=", deliveryTimeout,
					", isTimedOut=", isTimedOut, ", isSmsEnabled=", isSmsEnabled, ", extra=", current.extraFlags);
				// && binds tighter than ||: the pending icon shows when the message is timed out
				// and either has flag 2048 or SMS is enabled.
				if (isTimedOut && pending || isTimedOut && isSmsEnabled) {
					statusIcon.setImageResource(R.drawable.status_pending);
				}
				else {
					if (imMessageStatusEnabled) {
						if(current.extraFlags == 2048) {
							// The animation starts on the drawable that was just set, so it
							// restarts on every bind.
							statusIcon.setImageResource(R.drawable.sending_anim_drawable);
							((AnimationDrawable) statusIcon.getDrawable()).start();
						}
						else if(current.extraFlags == 16) {
							statusIcon.setImageResource(R.drawable.icon_msg_sent_fade);
						}
						else {
							statusIcon.setImageResource(R.drawable.icon_msg_sent);
						}
					}
					else {
						if (getContext().getResources().getBoolean(R.bool.is_chat_sent_state_enabled) &&
								current.extraFlags == 16) {
							statusIcon.setImageResource(R.drawable.icon_msg_sent);
						}
						else {
							statusIcon.setImageResource(R.drawable.icon_msg_sent_fade);
						}
					}
				}
			}
		} else if (current.type == HistoryEntry.TYPE_AUDIO
				&& current.isOutgoing) {
			statusIcon.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) statusIcon
			.getLayoutParams();
			// Audio icon margins are raw pixels: 22 left, 6 top.
			llp.setMargins(22, 6, 0, 0);
			statusIcon.setLayoutParams(llp);

			if (current.extraFlags == 4096) {
				if (imMessageStatusEnabled) {
					statusIcon.setImageResource(R.drawable.status_clock);
				}
				else {
					statusIcon.setImageResource(R.drawable.status_pending);
				}
			}
			else if (current.extraFlags == 2) {
				statusIcon.setImageResource(R.drawable.icon_msg_not_sent);
			} else if (current.extraFlags == 1) {
				// Flag 1 on audio shows a delivered icon only if the server config does not
				// disable it; group_chat_show_delivered_as_displayed picks which icon.
				if (isDeliveredIndicatorEnabled()) {
					if (groupChatShowDelivered) {
						statusIcon.setImageResource(R.drawable.status_displayed);
					}
					else {
						statusIcon.setImageResource(R.drawable.status_stored);
					}
				}
				else {
					statusIcon.setVisibility(View.GONE);
				}
			} else {
				statusIcon.setVisibility(View.GONE);
			}
		} else if (current.type == HistoryEntry.TYPE_STATUS
				&& current.isOutgoing) {
			Log.logDebug("ChatRowAdapter: refresh location status, extra=", current.extraFlags);
			// Outgoing location entries show a failure icon for flag 1 and a done icon for flag 2;
			// any other flag hides the icon.
			if (current.extraFlags == 1) {
				statusIcon.setVisibility(View.VISIBLE);
				statusIcon.setImageResource(R.drawable.icon_file_transfer_status_other_failure);
			} else if (current.extraFlags == 2) {
				statusIcon.setVisibility(View.VISIBLE);
				statusIcon.setImageResource(R.drawable.chat_ft_icon_ft_receiving_done_incoming);
			} else {
				statusIcon.setVisibility(View.GONE);
			}
		} else if (current.type == HistoryEntry.TYPE_EMERGENCY
				&& current.isOutgoing) {
			statusIcon.setVisibility(View.VISIBLE);
			statusIcon.setImageResource(R.drawable.chat_ft_icon_ft_receiving_done_incoming);
		}
		else {
			statusIcon.setVisibility(View.GONE);
		}
	}
	
	private boolean isDeliveredIndicatorEnabled() {
		// Reads UX_GROUP_CHAT_IGNORE_DELIVERED_IMDN once while online and caches it, storing "not
		// set" for a missing value; only "1" disables the indicator. While offline the setting
		// stays null, and the indicator counts as enabled until a later call succeeds.
		if (deliveryIndicatorSetting == null) {
			try {
				if (OblafenController.getInstance() != null && OblafenController.isOnline()) {
					final String value = OblafenController.getInstance().getConfig("UX_GROUP_CHAT_IGNORE_DELIVERED_IMDN");
					if (value == null) {
						deliveryIndicatorSetting = "not set";
					}
					else {
						deliveryIndicatorSetting = value;
					}
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		return !"1".equals(deliveryIndicatorSetting);
	}

	private int getDeliveryTimeout() {
		// Converts the controller's seconds to milliseconds and caches the result; for example 60
		// s gives 60000. Zero is cached as well, since only a negative value triggers a reload.
		if (deliveryTimeoutCache < 0) {
			deliveryTimeoutCache = OblafenController.getDeliveryTimeoutSeconds() * 1000;
		}
		return deliveryTimeoutCache;
	}
	
	public void layoutNormalModeContent(HistoryEntry current, RelativeLayout rotatingLayout) {
		Log.log("ChatRowAdapter:  onHandleNormalModeContentArea: entry.content = ", current.content, " | entry.isOutgoing: ", current.isOutgoing);
		RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) rotatingLayout.getLayoutParams();
		// Each side rule is set (1) or cleared (0), so a recycled row never keeps the opposite
		// alignment.
		relParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, (current.isOutgoing ? 0 : 1));
		relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, (current.isOutgoing ? 1 : 0));
		rotatingLayout.setGravity(Gravity.TOP | Gravity.LEFT);
		rotatingLayout.setLayoutParams(relParams);
	}

	/**
	 * Update the upload and download marker
	 */
	public void updateFtMarker(HistoryEntry current, ImageView stateLeft, ImageView stateRight) {
		// onLeft is stateLeft for outgoing entries and stateRight for incoming ones. Only onLeft
		// gets an icon and it is shown only when outgoing, so incoming rows end with both markers
		// hidden.
		ImageView onLeft = current.isOutgoing ? stateLeft : stateRight;
		ImageView onRight = current.isOutgoing ? stateRight : stateLeft;

		Log.log("ChatRowAdapter:  onHandleFtMarker:  state: ", current.extraFlags);
		if (current.extraFlags == FileTransferInfo.STATE_QUEUED) {
			onLeft.setImageResource(R.drawable.chat_ft_icon_ft_queud);
		} else if (current.extraFlags == FileTransferInfo.STATE_ACCEPTING ||
				current.extraFlags == FileTransferInfo.STATE_PENDING ||
				current.extraFlags == FileTransferInfo.STATE_DEFERRED ||
				current.extraFlags == FileTransferInfo.STATE_ACTIVE) {
			onLeft.setImageResource(R.drawable.chat_ft_icon_ft_pending);
		} else if (current.extraFlags == FileTransferInfo.STATE_SUCCESSFUL) {
			onLeft.setImageResource(current.isOutgoing ? 
					R.drawable.chat_ft_icon_ft_receiving_done_incoming :
						R.drawable.chat_ft_icon_ft_receiving_done);
		} else if (current.extraFlags == FileTransferInfo.STATE_SUCCESSFUL_NOT_RECEIVE) {
			onLeft.setImageResource(R.drawable.chat_ft_icon_ft_upload);
		} else {
			// Failed, forbidden and any unrecognized state share the failure icon; unrecognized
			// states are also logged.
			onLeft.setImageResource(R.drawable.icon_file_transfer_status_other_failure);
			
			if (current.extraFlags != FileTransferInfo.STATE_FAILED &&
					current.extraFlags != FileTransferInfo.STATE_FORBIDDEN) {
				Log.log("ChatRowAdapter:  onHandleFtMarker: illegal extra for history entry! state: ", current.extraFlags);
			}
		}
		if (!current.isOutgoing) {
			onLeft.setVisibility(View.GONE);
		} else {
			onLeft.setVisibility(View.VISIBLE);
		}
		onRight.setVisibility(View.GONE);
		// Stickers hide both markers unless the customer variation enables their transfer state.
		if (TimeFormatter.isStickerEntry(current) && !CustomerVariations.showsStickerTransferState(BeamApp.getConfig())) {
			stateLeft.setVisibility(View.GONE);
			stateRight.setVisibility(View.GONE);
		}
	}
	
	public void setContactCache(final HashMap contactCache) {
		// The map is used directly, not copied, so lookups fill the caller's map.
		this.contactCache = contactCache;
	}	
	
	public String getParticipantName(String remoteUri, String displayName, boolean unknownIsNull) {
		Log.logDebug("ChatRowAdapter: getParticipantName: uri=", remoteUri, 
				", displayName=", displayName, ", ignoreUnknown=", unknownIsNull);
		Contact contact = lookupParticipant(remoteUri, displayName);
		String result = null;
		// With unknownIsNull, unknown contacts give null. Otherwise an unknown contact takes the
		// trimmed display name, written into the cached Contact so later lookups of that URI
		// return it too; for example " Guest " becomes "Guest".
		if (unknownIsNull && contact.isUnknown) {
			result = null;
		} else {
			if (contact.isUnknown && !TextUtils.isEmpty(displayName)) {
				contact.displayName = displayName.trim();
			}
			result = contact.displayName;
		}
		return result;
	}
	
	private Contact lookupParticipant(String uri, String displayName) {
		// Caches contacts by URI string. A miss resolves the contact through ContactHelper from
		// the URI and display name and stores the result; clearContactCache empties the map.
		if (contactCache == null) {
			contactCache = new HashMap();
		}
		
		Contact contact = (Contact) contactCache.get(uri);
		if (contact == null) {
			contact = ContactHelper.getContactByAndroidUri(getContext().getContentResolver(), new Uri(uri, displayName));
			contactCache.put(uri, contact);
		}
		
		return contact;
	}	

	/**
	 * Only add the HistoryEntry if it is not the same as the last entry in the adapter.
	 * @param entry HistoryEntry, the entry that would be added if not repeat and the same.
	 */
	public void addIfAbsent(HistoryEntry entry) {
		int flag = 0;
		final int count = getCount();
		// Only the last entry is compared, using ChatHistoryManager's rule, so an equal entry
		// earlier in the list is still added.
		if (count > 0) {
			HistoryEntry current = (HistoryEntry) getItem(count - 1);
			if (ChatHistoryManager.isSameEntry(current, entry)) {
				Log.log("ChatRowAdapter: add: bubble already in adapter, ignore it");
				flag = 1;
			}
		}
		if (flag == 0) {
			// super.add bypasses the overridden add, which would otherwise call back into this
			// method.
			super.add(entry);
		}
	}

	public void clearThumbCache() {
		// Empties the thumbnail map without recycling bitmaps (purgeAllBitmaps does that) and
		// requests a garbage collection.
		Log.logDebug("ChatRowAdapter: clearThumbCache");
		try {
			thumbCache.clear();
			System.gc();
		}
		catch(Exception e) { 
			e.printStackTrace();
		}	
	}
	
	public void clearContactCache() {
		Log.logDebug("ChatRowAdapter: clearContactCache");
		if (contactCache != null) {
			contactCache.clear();
		}
	}
	
	/**
	 * Remove bitmap from thumbCache
	 */
	public void purgeAllBitmaps() {
		Log.logDebug("ChatRowAdapter: purgeAllBitmaps");
		try {
			final Enumeration all = thumbCache.keys();
			while(all.hasMoreElements()) {
				final String key = (String) all.nextElement();
				final AvatarWrapper value = (AvatarWrapper) thumbCache.remove(key);
				if (value != null && value.bitmap != null) {
					UIController.recycleBitmap(value.bitmap);
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			// The finally clears the map even if recycling throws partway through.
			clearThumbCache();
		}		
	}
	
	public void onEntryBound(HistoryEntry e) {
		// Scrolling happens only when the bound entry is the last one in the list and the current
		// activity is a ChatActivity.
		if (getPosition(e) == getCount() - 1) {
			final Activity a = UIController.getCurrentActivity();
			if (a instanceof ChatActivity) {
				((ChatActivity) a).scrollToBottom(e, this);
			}
		}
	}

	public void setNeedsRefresh(boolean refresh) {
		// Cleared again only when notifyDataSetChanged forwards a redraw to the base adapter.
		pendingRefresh = refresh;
	}
}
