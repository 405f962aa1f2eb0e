/*
 * Click handler on a lookup row's call icon for the PlaceholderFragment flow. It selects the row's
 * contact through the presenter, then places the call if the fragment is still referenced.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.portal.controllers.TextTriple;

class LookupCallClickListener implements View.OnClickListener {
    final LookupResultAdapter adapter;
    final TextTriple item;
    final TextTriple selected;

    LookupCallClickListener(LookupResultAdapter adapter, TextTriple item) {
        this.adapter = adapter;
        this.item = item;
        this.selected = this.item;
    }

    @Override
    public void onClick(View v) {
        adapter.owner.selectContact(selected);
        PlaceholderFragment screen = (PlaceholderFragment) adapter.owner.screenRef.get();
        // Once the fragment is gone, neither the selection nor the call takes effect.
        if(screen != null) {
            screen.placeCall(false, null);
        }
    }
}
