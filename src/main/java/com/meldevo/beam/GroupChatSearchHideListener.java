/*
 * Click handler that swaps the emoticon panel for the soft keyboard: it sets the toggle icon state
 * to false, hides the emoticon container and shows the keyboard for the given edit text.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.portal.android.views.CustomEditText;

class GroupChatSearchHideListener implements View.OnClickListener {
    final GroupChatMembersActivity activity;
    final CustomEditText editText;

    GroupChatSearchHideListener(GroupChatMembersActivity activity, CustomEditText view) {
        this.activity = activity;
        this.editText = view;
    }

    public void onClick(View view) {
        activity.toggleEmoticonKeyboardIcon(false);
        activity.setEmoticonContainerVisible(false);
        editText.showKeyboard();
    }
}
