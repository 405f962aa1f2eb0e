/*
 * Click handler that swaps the soft keyboard for the emoticon panel: it sets the toggle icon state
 * to true, shows the emoticon container and hides the keyboard of the given edit text.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.portal.android.views.CustomEditText;

class GroupChatSearchShowListener implements View.OnClickListener {
    final GroupChatMembersActivity activity;
    final CustomEditText editText;

    GroupChatSearchShowListener(GroupChatMembersActivity activity, CustomEditText view) {
        this.activity = activity;
        this.editText = view;
    }

    public void onClick(View view) {
        activity.toggleEmoticonKeyboardIcon(true);
        activity.setEmoticonContainerVisible(true);
        editText.hideKeyboard();
    }
}
