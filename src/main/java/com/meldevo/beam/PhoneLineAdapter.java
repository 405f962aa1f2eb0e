/*
 * List adapter that renders PhoneLineItem entries into phone_line_row views. It reuses recycled
 * rows through a view holder stored as each row's tag. Each row shows the username part of the
 * item's uri and the item's type label.
 */
package com.meldevo.beam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

class PhoneLineAdapter extends ArrayAdapter {
    
    PhoneLinesManagementActivity activity;
    
    public PhoneLineAdapter(PhoneLinesManagementActivity activity, Context context, 
            int textViewResId, List list) {
        super(context, textViewResId, list);
        this.activity = activity;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        PhoneLineViewHolder holder;
        
        // A null convertView means no recycled row is available, so a row is inflated and its
        // child views are looked up once and cached in a new holder.
        if (row == null) {
            LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = layoutInflater.inflate(R.layout.phone_line_row, null);

            holder = new PhoneLineViewHolder();
            holder.numberView = (TextView)row.findViewById(R.id.phone_line_row_number);
            holder.typeView = (TextView)row.findViewById(R.id.phone_line_row_type);
            holder.iconView = (ImageView)row.findViewById(R.id.phone_line_row_icon);
            
            row.setTag(holder);
        } else {
            // A recycled row already carries its holder, so the child views are not looked up
            // again.
            holder = (PhoneLineViewHolder)row.getTag();
        }

        PhoneLineItem item = (PhoneLineItem)getItem(position);
        
        if (PhoneLinesManagementActivity.lineTypes[0].equals(item.type)) {
        } else if (PhoneLinesManagementActivity.lineTypes[1].equals(item.type)) {
        } else if (PhoneLinesManagementActivity.lineTypes[2].equals(item.type)) {
        }
        
        // The shown number is read from the uri, not the number field; LoadCallGroupLinesTask
        // builds that uri from the same number string.
        holder.numberView.setText(item.uri.getUsername());
        holder.typeView.setText(item.type);
        
        return row;
    }
}
