/*
 * Array adapter for the keypad lookup popup, owned by a DialpadLookupHelper and holding TextTriple
 * matches. Each row shows the triple's first text as a name and its second text as a phone number.
 */
package com.meldevo.beam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meldevo.portal.controllers.TextTriple;

class ContactResultAdapter extends ArrayAdapter {

    final DialpadLookupHelper owner;

    ContactResultAdapter(DialpadLookupHelper lookup, Context context, int layoutResource) {
        super(context, layoutResource);

        this.owner = lookup;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused, and only a missing row is inflated from the lookup row layout.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.lookup_contact_row, null);
        }

        TextTriple t = (TextTriple) getItem(position);

        TextView name = (TextView) v.findViewById(R.id.name);
        name.setText(t.first);
        TextView phone = (TextView) v.findViewById(R.id.phone);
        phone.setText(t.second);

        // The call-icon listener is set again on each bind, so a recycled row dials the contact it
        // now shows rather than the one it showed before.
        v.findViewById(R.id.call_type_icon).setOnClickListener(new ContactCallClickListener(this, t));
        return v;
    }
}
