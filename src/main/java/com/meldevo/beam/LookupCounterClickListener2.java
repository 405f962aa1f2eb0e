/*
 * Click handler on the lookup counter area that opens the drop-down list of the helper behind the
 * given LookupResultsTask.
 */
package com.meldevo.beam;

import android.view.View;

class LookupCounterClickListener2 implements View.OnClickListener {
    final LookupResultsTask owner;

    LookupCounterClickListener2(LookupResultsTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.owner.showDropDownList();
    }
}
