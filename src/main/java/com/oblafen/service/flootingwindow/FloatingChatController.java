package com.oblafen.service.flootingwindow;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.R;
import com.meldevo.utils.Log;

import oblafen.Uri;
import oblafen.ft2.FileTransferInfo;
import oblafen.history.HistoryEntry;

/**
 * Fills the floating chat window with the last message or file of a conversation (from the
 * EXTRA_HISTORY_ENTRY or EXTRA_FILE_TRANSFER_INFO of a show request) and opens that conversation
 * on request.
 */
class FloatingChatController {

    final FloatingChatWindow window;
    private final View avatarArea;
    private final View contentLayout;
    private final TextView nameText;
    private final TextView messageText;

    /** The conversation shown, as a uri string; null until a request named one. */
    String remoteUri;
    String displayName;
    String text;
    private boolean started;

    FloatingChatController(FloatingChatWindow window, View view, Bundle args) {
        this.window = window;
        avatarArea = view.findViewById(R.id.floating_avatar_area);
        contentLayout = view.findViewById(R.id.floating_content);
        nameText = (TextView) view.findViewById(R.id.floating_name);
        messageText = (TextView) view.findViewById(R.id.floating_msg);
        readBundle(args);
    }

    void onStart() {
        started = true;
        refresh();
    }

    void onStop() {
        started = false;
    }

    View getAvatarArea() {
        return avatarArea;
    }

    View getContentLayout() {
        return contentLayout;
    }

    /** A new message or file for the window: it replaces what is shown. */
    void updateFromBundle(Bundle args) {
        readBundle(args);
        if (started) {
            refresh();
        }
    }

    /**
     * Opens the conversation, unless the screen is locked: then the window stays and the user
     * opens it after unlocking.
     */
    void openIfUnlocked() {
        KeyguardManager km = (KeyguardManager) window.getSystemService(Context.KEYGUARD_SERVICE);
        boolean locked = km != null && km.inKeyguardRestrictedInputMode();
        Log.log("FloatingChatController: openIfUnlocked: locked=", locked, ", remoteUri=", remoteUri);
        if (!locked && remoteUri != null) {
            ChatActivity.startChatNewTask(window, new Uri(remoteUri), -1);
        }
    }

    private void readBundle(Bundle args) {
        if (args == null) {
            return;
        }
        args.setClassLoader(FloatingChatController.class.getClassLoader());
        HistoryEntry entry = args.getParcelable("EXTRA_HISTORY_ENTRY");
        FileTransferInfo fti = args.getParcelable("EXTRA_FILE_TRANSFER_INFO");
        if (entry != null) {
            remoteUri = entry.remoteUri;
            displayName = entry.remoteDisplayName;
            // a picture message's entry holds its part's uri; its text is apart
            text = entry.type != HistoryEntry.TYPE_FILE_TRANSFER ? entry.content
                    : entry.resumeToken != null ? entry.resumeToken : window.getString(R.string.chat_history_mms);
        }
        else if (fti != null) {
            remoteUri = fti.remoteUri;
            displayName = fti.remoteDisplayName;
            text = fti.filename;
        }
    }

    private void refresh() {
        nameText.setText(displayName != null && displayName.length() > 0 ? displayName : remoteUri);
        messageText.setText(text);
    }
}
