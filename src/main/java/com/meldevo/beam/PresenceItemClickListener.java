/*
 * When a row in the presence dialog is tapped, sets the screen's presence state to that row's id,
 * schedules a publish and closes the dialog.
 */
package com.meldevo.beam;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

class PresenceItemClickListener implements AdapterView.OnItemClickListener {
    final ProfileSocialFragment screen;
    final PresenceAdapter adapter;
    final Dialog dialog;

    PresenceItemClickListener(ProfileSocialFragment profileVcardSocialScreen, PresenceAdapter presenceAdapter, Dialog dialog) {
        this.screen = profileVcardSocialScreen;
        this.adapter = presenceAdapter;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // getItem returns the presence id, so position 2 sets state 1.
        screen.setPresenceState(((Integer) this.adapter.getItem(position)).intValue());
        screen.schedulePublish();
        this.dialog.cancel();
    }
}
