/*
 * Resets the chat screen for a new chat. It empties the top bar and reloads its group info, wires
 * the history button to the activity, clears the composer, and empties the message list.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.SafeRunnable;

class SetupChatViewTask
extends SafeRunnable {
    final ChatActivity activity;

    SetupChatViewTask(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        this.activity.topBar.clearViews();
        this.activity.topBar.refreshGroupChatInfo(this.activity.getNameView());
        View view = this.activity.topBar.findViewById(R.id.go_to_chat_histroy_btn);
        // The button may be absent from the top bar layout, and in that case no listener is
        // attached.
        if (view != null) {
            view.setOnClickListener(this.activity);
        }
        this.activity.bottomBar.clearComposerState();
        this.activity.rowAdapter.clear();
    }
}
