/*
 * Array adapter for the PlaceholderFragment lookup popup, owned by a DialpadLookupPresenter and
 * holding TextTriple matches. Each row shows the triple's first text as a name and its second text
 * as a phone number.
 */
package com.meldevo.beam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meldevo.portal.controllers.TextTriple;

class LookupResultAdapter extends ArrayAdapter {

    final DialpadLookupPresenter owner;

    LookupResultAdapter(DialpadLookupPresenter lookup, Context context, int layoutResource) {
        super(context, layoutResource);

        this.owner = lookup;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused, and only a missing row is inflated from the lookup row layout.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.lookup_contact_row, null);
        }

        TextTriple t = (TextTriple) getItem(position);

        TextView name = (TextView) view.findViewById(R.id.name);
        name.setText(t.first);
        TextView phone = (TextView) view.findViewById(R.id.phone);
        phone.setText(t.second);

        // The call-icon listener is set again on each bind, so a recycled row dials the contact it
        // now shows rather than an earlier one.
        view.findViewById(R.id.call_type_icon).setOnClickListener(new LookupCallClickListener(this, t));
        return view;
    }
}
