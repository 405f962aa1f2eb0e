package com.meldevo.beam;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.meldevo.beam.views.FiletransferView;
import com.meldevo.mms.data.Conversation;
import com.meldevo.mms.data.Recipient;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.service.mms.MessagingManager;
import com.meldevo.service.mms.SnippetCallback;

import java.util.HashMap;
import java.util.List;

import oblafen.Uri;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;

/**
 * Rows of the chat history: one per conversation (chat, group chat or SMS/MMS thread) with its
 * name, last message, date and unread count, and a note while the other side is composing.
 */
class ChatHistoryRowAdapter extends ArrayAdapter {
    final ChatHistoryFragment fragment;
    final ListView listView;
    private final int rowLayout;
    /** Last message of each group chat, by session id (set by the history loader). */
    HashMap sessionEntries;
    /** Remote uris now composing, with the display name. */
    private final HashMap<String, String> composingUris = new HashMap<String, String>();
    /** Composer names of each group chat now composing, by its session id. */
    private final HashMap<String, String[]> groupComposers = new HashMap<String, String[]>();

    ChatHistoryRowAdapter(ChatHistoryFragment fragment, Context context, int rowLayout, List items, ListView listView) {
        super(context, rowLayout, items);
        this.fragment = fragment;
        this.rowLayout = rowLayout;
        this.listView = listView;
    }

    /** Records whether the remote party of a chat is composing, and shows it. */
    void processMessageStatusUpdate(String senderUri, String displayName, boolean isComposing) {
        if (senderUri == null) {
            return;
        }
        if (isComposing) {
            composingUris.put(senderUri, displayName);
        } else {
            composingUris.remove(senderUri);
        }
        notifyDataSetChanged();
    }

    /** Records who is composing in a group chat, by their uris, under their names; no uris means nobody. */
    void setGroupComposers(String contributionId, String[] composerUris) {
        if (contributionId == null) {
            return;
        }
        if (composerUris == null || composerUris.length == 0) {
            groupComposers.remove(contributionId);
        } else {
            String[] names = new String[composerUris.length];
            for (int i = 0; i < composerUris.length; i++) {
                names[i] = ChatActivity.getContactDisplayNameByUri(getContext().getContentResolver(), composerUris[i], null, false);
            }
            groupComposers.put(contributionId, names);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        HistoryRowHolder holder;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
            holder = new HistoryRowHolder(row);
            row.setTag(holder);
        } else {
            holder = (HistoryRowHolder) row.getTag();
        }
        ChatHistoryItem item = (ChatHistoryItem) getItem(position);
        String composing = null;
        boolean multipleComposers = false;
        if (item.fromMms) {
            bindThread(holder, item);
        } else if (item.fromGroupChat) {
            GroupChatEntry entry = item.groupChatEntry;
            holder.name.setText(!TextUtils.isEmpty(entry.subject) ? entry.subject
                    : getContext().getString(R.string.chat_history_row_name_group_chat));
            Object last = sessionEntries != null ? sessionEntries.get(entry.groupSessionId) : null;
            holder.message.setText(!(last instanceof HistoryEntry) ? ""
                    : ((HistoryEntry) last).type == HistoryEntry.TYPE_NOTIFICATION
                    ? FiletransferView.filesText(getContext(), (HistoryEntry) last)
                    : ((HistoryEntry) last).type == HistoryEntry.TYPE_CONTACT
                    ? TimeFormatter.getParticipantChangeText((HistoryEntry) last, participantName((HistoryEntry) last))
                    : ((HistoryEntry) last).content);
            holder.date.setText(TimeFormatter.formatTimeOrDate(getContext(), entry.timestamp));
            String[] composers = groupComposers.get(entry.groupSessionId);
            if (composers != null) {
                composing = TextUtils.join(", ", composers);
                multipleComposers = composers.length > 1;
            }
        } else {
            HistoryEntry entry = item.historyEntry;
            String name = item.contact != null && item.contact.displayName != null ? item.contact.displayName
                    : entry.remoteDisplayName != null ? entry.remoteDisplayName : entry.remoteUri;
            holder.name.setText(name);
            holder.message.setText(item.text);
            holder.date.setText(item.timeLabel);
            if (composingUris.containsKey(entry.remoteUri)) {
                composing = name;
            }
        }
        if (item.unreadCount > 0) {
            holder.unreadBadge.setVisibility(View.VISIBLE);
            holder.unreadBadge.setText(item.unreadText);
        } else {
            holder.unreadBadge.setVisibility(View.GONE);
        }
        if (holder.composingView != null) {
            holder.composingView.setVisibility(composing != null ? View.VISIBLE : View.GONE);
            if (composing != null) {
                holder.composingView.setText(getContext().getString(multipleComposers
                        ? R.string.chat_is_composing_multiple : R.string.chat_is_composing, composing));
                if (holder.composingAnimation != null) {
                    holder.composingAnimation.start();
                }
            }
        }
        return row;
    }

    /** The address book's name of a member change's participant, or null for one it lacks. */
    private String participantName(HistoryEntry entry) {
        Contact contact = ContactHelper.getContactByAndroidUri(getContext().getContentResolver(),
                new Uri(entry.remoteUri, entry.remoteDisplayName));
        return contact.isUnknown ? null : contact.displayName;
    }

    /** An SMS/MMS thread: its recipients, and its snippet once loaded. */
    private void bindThread(final HistoryRowHolder holder, final ChatHistoryItem item) {
        final Conversation conv = item.mmsContact;
        StringBuilder names = new StringBuilder();
        for (Recipient r : conv.getRecipients()) {
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(r.getName());
        }
        holder.name.setText(names.toString());
        holder.date.setText(TimeFormatter.formatTimeOrDate(getContext(), conv.getLastTimestamp()));
        if (conv.getSnippet() != null) {
            holder.message.setText(conv.getSnippet());
        } else {
            holder.message.setText("");
            MessagingManager manager = MessagingManager.peekInstance();
            if (manager != null) {
                final ChatTitleUpdater updater = new ChatTitleUpdater(this, conv, holder, item);
                manager.loadDbSnippet(conv.getThreadId(), new SnippetCallback() {
                    @Override
                    public void onSnippet(long threadId, String snippet) {
                        updater.onLoaded(Long.valueOf(threadId), snippet);
                    }
                });
            }
        }
    }
}
