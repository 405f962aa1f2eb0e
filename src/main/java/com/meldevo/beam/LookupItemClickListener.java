/*
 * Popup row click handler. It takes the clicked TextTriple from the presenter's adapter and
 * selects it, which fills the dial string and reruns the lookup without placing a call.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.AdapterView;

import com.meldevo.portal.controllers.TextTriple;

class LookupItemClickListener implements AdapterView.OnItemClickListener {
    final DialpadLookupPresenter owner;

    LookupItemClickListener(DialpadLookupPresenter presenter) {
        this.owner = presenter;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        TextTriple adapterItem = (TextTriple) owner.adapter.getItem(position);
        owner.selectContact(adapterItem);
    }
}
