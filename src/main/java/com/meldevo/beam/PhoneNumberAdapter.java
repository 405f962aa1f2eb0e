/*
 * List adapter that shows each oblafen.Uri item as a phone number row: its display name, a type
 * label, and an icon shown by a capability check. Rows are recycled with a PhoneNumberRowHolder
 * kept in the view tag. Child views are looked up only when a row is newly inflated.
 */
package com.meldevo.beam;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import oblafen.Uri;

public class PhoneNumberAdapter extends ArrayAdapter {

    final Context context;

    public PhoneNumberAdapter(Context context, int resourceId, ArrayList items) {
        super(context, resourceId, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhoneNumberRowHolder phoneNumberRowHolder;
        View view;
        // A null convertView means no row to reuse, so one is inflated and its holder stored as
        // the tag for later reuse.
        if (convertView == null) {
            LayoutInflater l = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = l.inflate(R.layout.list_phone_numbers_row, null);
            phoneNumberRowHolder = new PhoneNumberRowHolder();
            phoneNumberRowHolder.typeView = (TextView) view.findViewById(R.id.phone_type);
            phoneNumberRowHolder.numberView = (TextView) view.findViewById(R.id.phone_number);
            phoneNumberRowHolder.rcsIcon = (ImageView) view.findViewById(R.id.phone_rcs_icon);
            view.setTag(phoneNumberRowHolder);
        } else {
            view = convertView;
            phoneNumberRowHolder = (PhoneNumberRowHolder) convertView.getTag();
        }

        Uri uri = (Uri) getItem(position);
        phoneNumberRowHolder.numberView.setText(uri.displayName);
        // Type 4 maps to mobile, 2 to home, 1 to work, and any other value, 0 included, to other,
        // so the initial mobile label is always replaced.
        String type = context.getString(R.string.list_phone_numbers_mobile);
        if (uri.type == 4) {
            type = context.getString(R.string.list_phone_numbers_mobile);
        } else if (uri.type == 2) {
            type = context.getString(R.string.list_phone_numbers_home);
        } else if (uri.type == 1) {
            type = context.getString(R.string.list_phone_numbers_work);
        } else {
            type = context.getString(R.string.list_phone_numbers_other);
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(type);
        // With capability 4194304 the cool voice label is added after a space, so a mobile
        // number's label reads "<mobile label> <cool voice label>".
        if (uri.hasServiceCap(4194304)) {
            builder.append(" " + this.context.getString(R.string.contact_card_entry_cool_voice));
        }

        phoneNumberRowHolder.typeView.setText(builder);
        // Recycled rows can carry the icon state of an earlier number, so visibility is set on
        // both branches.
        if (uri.hasServiceCap(2048)) {
            phoneNumberRowHolder.rcsIcon.setVisibility(View.VISIBLE);
        } else {
            phoneNumberRowHolder.rcsIcon.setVisibility(View.GONE);
        }

        return view;
    }
}
