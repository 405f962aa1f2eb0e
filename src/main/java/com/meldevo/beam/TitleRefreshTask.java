/*
 * Refreshes the group card's top bar: it writes the group label in upper case into the title field
 * and hides the status button and its separator.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.EditText;

import com.meldevo.utils.SafeRunnable;

class TitleRefreshTask extends SafeRunnable {
    final ContactGroupCardActivity activity;

    TitleRefreshTask(ContactGroupCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        final String name = activity.group.label;

        // A null label leaves the title text unchanged, but the two views below are hidden either
        // way.
        if (name != null) {
            EditText topbarEdit = (EditText) activity.findViewById(R.id.contact_group_card_topbar_txt);
            topbarEdit.setText(name.toUpperCase());
        }

        activity.findViewById(R.id.contact_group_card_status_btn).setVisibility(View.GONE);
        activity.findViewById(R.id.contact_group_card_control_sep2).setVisibility(View.GONE);
    }
}
