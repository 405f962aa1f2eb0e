package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

/**
 * When the soft keyboard opens, closes the emoticon or voice note panel under it, so only one
 * input panel shows.
 */
class KeyboardChangedTask extends SafeRunnable {
    final ChatActivity activity;
    final boolean visible;

    KeyboardChangedTask(ChatActivity activity, boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public void doRun() {
        if (!visible || activity.isFinishing()) {
            return;
        }
        if (activity.emoticonShown) {
            activity.toggleEmoticonPanel(false);
        }
        if (activity.voiceNoteShown) {
            activity.toggleVoiceNotePanel(false);
        }
    }
}
