/*
 * Shows the chat list as soon as its animation starts. If the voice note panel was open, it also
 * clears the flag, resets the voice note view and hides the panel in the bottom bar. Nothing
 * happens when the animation ends.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;

class ShowStartAnimationListener
implements Animation.AnimationListener {
    final ChatActivity activity;

    ShowStartAnimationListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.activity.getChatListView().setVisibility(View.VISIBLE);
        // The flag and both views are reset together so their states stay in step. When no voice
        // note is shown, only the list is affected.
        if (this.activity.voiceNoteShown) {
            this.activity.voiceNoteShown = false;
            this.activity.voiceNoteView.reset();
            this.activity.bottomBar.setVoiceNoteVisible(false);
        }
    }
}
