/*
 * One-shot global layout listener that, once the chat screen is laid out, adds the emoticon
 * fragment and shifts the bottom bar layout down by the measured panel height. It unregisters
 * itself at the end, so the fragment is added once per registration.
 */
package com.meldevo.beam;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.meldevo.beam.views.EmoticonFragmentNew;

class ChatEmoticonLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ChatActivity activity;

    ChatEmoticonLayoutListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // The group chat flag sets the fragment's second and third arguments, one the negation of
        // the other.
        activity.emoticonFragment = EmoticonFragmentNew.newInstance(true, !activity.groupChatBundle.isInitialized(), activity.groupChatBundle.isInitialized(), true);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.emoticon_container, activity.emoticonFragment).commit();
        RelativeLayout.LayoutParams bar_new = (RelativeLayout.LayoutParams)activity.bottomBarLayout.getLayoutParams();
        // Both heights are read from the voice note view, so the larger-of choice below yields
        // that one height.
        activity.emoticonHeight = activity.voiceNoteView.getHeight();
        activity.voiceNoteHeight = activity.voiceNoteView.getHeight();
        // Push the bottom bar layout below the screen by the larger height
        bar_new.setMargins(0, 0, 0, (activity.emoticonHeight > activity.voiceNoteHeight ? activity.emoticonHeight : activity.voiceNoteHeight) * -1);
        activity.bottomBarLayout.setLayoutParams(bar_new);
        activity.bottomBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
