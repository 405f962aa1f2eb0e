/*
 * Click handler on a lookup row's call icon. It fills the dial string with the row's number
 * through the lookup helper, then places the call from the keypad screen.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.portal.controllers.TextTriple;

class ContactCallClickListener implements View.OnClickListener {
    final ContactResultAdapter adapter;
    final TextTriple item;
    final TextTriple selected;

    ContactCallClickListener(ContactResultAdapter adapter, TextTriple item) {
        this.adapter = adapter;
        this.item = item;
        this.selected = this.item;
    }

    @Override
    public void onClick(View view) {
        adapter.owner.selectContact(selected);
        adapter.owner.owner.placeCall(false, null);
    }
}
