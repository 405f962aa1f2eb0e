/*
 * When its animation ends, shows the chat list again and resets the voice note view. Unlike
 * ShowStartAnimationListener, it leaves the voiceNoteShown flag and the bottom bar untouched.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;

class ShowListAnimationListener
implements Animation.AnimationListener {
    final ChatActivity activity;

    ShowListAnimationListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.activity.getChatListView().setVisibility(View.VISIBLE);
        this.activity.voiceNoteView.reset();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
