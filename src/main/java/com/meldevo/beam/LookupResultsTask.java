/*
 * Rebuilds the dialpad lookup display from DialpadLookupHelper.matches. The adapter is refilled
 * with every match, and the distinct first values are joined with commas into the lookup_contact
 * text. With no matches, the text and counter area are hidden, the counter loses its click handler
 * and the drop-down closes. Otherwise both are shown, and the counter opens the drop-down when
 * clicked.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.TextView;

import com.meldevo.portal.controllers.TextTriple;
import com.meldevo.utils.SafeRunnable;

import java.util.HashMap;

class LookupResultsTask extends SafeRunnable {
    final DialpadLookupHelper owner;

    LookupResultsTask(DialpadLookupHelper owner) {
        this.owner = owner;
    }

    @Override
    public void doRun() {
        this.owner.adapter.clear();
        StringBuilder phoneNumbers = new StringBuilder();
        // A null match list counts as empty.
        int size = this.owner.matches == null ? 0 : this.owner.matches.size();
        // Tracks the first values already appended, so a repeat is written to the text once but
        // its triple still goes into the adapter; e.g. firsts A, B, A give the text "A,B", three
        // rows and a counter of 3.
        HashMap<String, String> addedNumbers = new HashMap();
        for (int i = 0; i < size; i++) {
            if (!addedNumbers.containsKey(((TextTriple) this.owner.matches.get(i)).first)) {
                if (phoneNumbers.length() > 0) {
                    phoneNumbers.append(",");
                }
                phoneNumbers.append(((TextTriple) this.owner.matches.get(i)).first);
                addedNumbers.put(((TextTriple) this.owner.matches.get(i)).first, ((TextTriple) this.owner.matches.get(i)).first);
            }
            this.owner.adapter.add(this.owner.matches.get(i));
        }
        this.owner.adapter.notifyDataSetChanged();
        TextView lookupContact = (TextView) this.owner.owner.getView().findViewById(R.id.lookup_contact);
        View counterAreaView = this.owner.owner.getView().findViewById(R.id.keypad_lookup_counter_area);
        TextView counterText = (TextView) counterAreaView.findViewById(R.id.keypad_lookup_counter);
        String s = phoneNumbers.toString();
        // Empty text means no matches at all, since any match appends its first value.
        if (s == null || s.length() == 0) {
            lookupContact.setVisibility(View.INVISIBLE);
            counterAreaView.setVisibility(View.INVISIBLE);
            counterAreaView.setOnClickListener(null);
            this.owner.hideDropDown();
            return;
        }
        lookupContact.setVisibility(View.VISIBLE);
        lookupContact.setText(s);
        counterAreaView.setVisibility(View.VISIBLE);
        counterText.setText(String.valueOf(size));
        // A new listener is set on each run, replacing the one set before.
        counterAreaView.setOnClickListener(new LookupCounterClickListener2(this));
    }
}
