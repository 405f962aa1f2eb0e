/*
 * Removes whatever fragment occupies emoticon_container once the dialog is dismissed.
 */
package com.meldevo.beam;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;

class GroupChatDismissFragmentListener implements DialogInterface.OnDismissListener {
    final GroupChatMembersActivity activity;

    GroupChatDismissFragmentListener(GroupChatMembersActivity activity) {
        this.activity = activity;
    }

    public void onDismiss(DialogInterface dialogInterface) {
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        Fragment prev = activity.getFragmentManager().findFragmentById(R.id.emoticon_container);
        // The transaction is begun every time but committed only when a fragment is found; an
        // empty container leaves everything as is.
        if (prev != null) {
            transaction.remove(prev);
            transaction.commit();
        }
    }
}
