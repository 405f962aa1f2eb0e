/*
 * Shows the subject text in the incoming call activity, or hides the subject area when there is no
 * text.
 */
package com.meldevo.beam;

import android.text.TextUtils;
import android.view.View;

class ShowSubjectTask implements Runnable {

    final EnrichedCallRefresher owner;
    final String text;

    ShowSubjectTask(EnrichedCallRefresher refresher, String text) {
        this.owner=refresher;
        this.text=text;
    }


    @Override
    public void run() {
        // TextUtils.isEmpty treats null and "" alike, so both hide the area.
        if(!TextUtils.isEmpty(text)) {
            owner.activity.subjectView.setText(text);
            owner.activity.subjectArea.setVisibility(View.VISIBLE);
        } else {
            owner.activity.subjectArea.setVisibility(View.GONE);
        }
    }
}
