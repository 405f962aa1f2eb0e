package com.meldevo.beam;

import android.view.View;
import android.widget.AdapterView;

import com.meldevo.portal.controllers.TextTriple;

/**
 * A click on a lookup result of the keypad selects that contact.
 */
class ContactItemClickListener implements AdapterView.OnItemClickListener {
    final DialpadLookupHelper owner;

    ContactItemClickListener(DialpadLookupHelper helper) {
        this.owner = helper;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        TextTriple adapterItem = (TextTriple) owner.adapter.getItem(position);
        owner.selectContact(adapterItem);
    }
}
