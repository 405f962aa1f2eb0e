/*
 * UI-thread rendering of the presenter's latest matches. It refills the popup adapter with every
 * match and builds a comma-separated label of distinct contact names. It shows a match counter
 * whose click toggles the popup. With no matches, it hides the label and counter and closes the
 * popup. Nothing happens if the fragment or its view is gone.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.TextView;

import com.meldevo.portal.controllers.TextTriple;
import com.meldevo.utils.SafeRunnable;

import java.util.HashMap;

class LookupUpdateTask extends SafeRunnable {

    final DialpadLookupPresenter owner;

    LookupUpdateTask(DialpadLookupPresenter t) {
        this.owner = t;
    }

    @Override
    public void doRun() {
        PlaceholderFragment screen = (PlaceholderFragment) owner.screenRef.get();
        if(screen != null) {

            View rootView = screen.getView();
            if(rootView != null) {
                owner.adapter.clear();
                int count = 0;
                StringBuilder builder = new StringBuilder();

                // Null matches count as zero, which leads to the empty branch below.
                if(owner.matches == null) count = 0;
                else count = owner.matches.size();

                // The map tracks only names already added to the label, so a repeated name appears
                // once while every match still goes into the adapter. For example, matches Ann,
                // Ann and Bob give the label "Ann,Bob" and a counter of 3.
                HashMap<String, String> map = new HashMap<String, String>();
                for (int i = 0; i < count; i++) {
                    if (!map.containsKey(((TextTriple) owner.matches.get(i)).first)) {
                        if (builder.length() > 0) {
                            builder.append(",");
                        }
                        builder.append(((TextTriple) owner.matches.get(i)).first);
                        map.put(((TextTriple) owner.matches.get(i)).first, ((TextTriple) owner.matches.get(i)).first);
                    }

                    owner.adapter.add(owner.matches.get(i));
                }

                owner.adapter.notifyDataSetChanged();

                TextView contactDialed = (TextView) rootView.findViewById(R.id.lookup_contact);
                View counterArea = rootView.findViewById(R.id.keypad_lookup_counter_area);
                TextView counter = (TextView) counterArea.findViewById(R.id.keypad_lookup_counter);

                String lookedUpName = builder.toString();

                // An empty label means no matches, so the label and counter are hidden and the
                // counter click is removed.
                if (lookedUpName == null || lookedUpName.length() == 0) {
                    contactDialed.setVisibility(View.GONE);
                    counterArea.setVisibility(View.GONE);
                    counterArea.setOnClickListener(null);
                    owner.hideDropDown();
                } else {
                    contactDialed.setVisibility(View.VISIBLE);
                    contactDialed.setText(lookedUpName);
                    counterArea.setVisibility(View.VISIBLE);
                    // The counter shows the total match count, duplicates included.
                    counter.setText(String.valueOf(count));
                    counterArea.setOnClickListener(new LookupCounterClickListener(this));
                }
            }
        }
    }
}
