/*
 * On a click, closes the place editor through animatePlaceEditor(false) on the activity held by
 * the parent MarkerClickListener.
 */
package com.meldevo.beam;

import android.view.View;

class CancelLocationClickListener implements View.OnClickListener {
    final MarkerClickListener parent;

    CancelLocationClickListener(MarkerClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        parent.activity.animatePlaceEditor(false);
    }
}
