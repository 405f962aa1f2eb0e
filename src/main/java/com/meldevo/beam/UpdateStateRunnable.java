/*
 * When run, toggles the chat activity's voice note panel, passing true every time.
 */
package com.meldevo.beam;

class UpdateStateRunnable
implements Runnable {
    final ChatActivity activity;

    UpdateStateRunnable(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.toggleVoiceNotePanel(true);
    }
}
