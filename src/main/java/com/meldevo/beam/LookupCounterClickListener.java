/*
 * Click on the lookup counter area that toggles the presenter's matches popup open or closed.
 */
package com.meldevo.beam;

import android.view.View;

class LookupCounterClickListener implements View.OnClickListener {

    final LookupUpdateTask owner;

    LookupCounterClickListener(LookupUpdateTask t) {
        this.owner = t;
    }

    @Override
    public void onClick(View v) {
        owner.owner.showDropDownList();
    }
}
