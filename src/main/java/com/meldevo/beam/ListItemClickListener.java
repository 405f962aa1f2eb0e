/*
 * Click listener for the lookup drop-down that reads the item at the clicked position from the
 * owner's adapter and hands it to DialpadLookupHelper.selectContact. Every adapter item must be a
 * TextTriple, or the cast throws.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.AdapterView;

import com.meldevo.portal.controllers.TextTriple;

class ListItemClickListener implements AdapterView.OnItemClickListener {
    final DialpadLookupHelper owner;

    ListItemClickListener(DialpadLookupHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView av, View view, int pos, long id) {
        TextTriple triple = (TextTriple) this.owner.adapter.getItem(pos);
        this.owner.selectContact(triple);
    }
}
