package com.meldevo.beam.serviceui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meldevo.beam.R;

import java.util.List;

/**
 * Shows each setting as its name over its value.
 */
class SettingsAdapter extends ArrayAdapter {

    final ServiceSettingsActivity activity;
    private final int resource;
    private final List items;

    SettingsAdapter(Context context, ServiceSettingsActivity activity, int resource, List items) {
        super(context, resource, items);
        this.activity = activity;
        this.resource = resource;
        this.items = items;
    }

    /**
     * Position of the row with the same key as the given item, or -1.
     */
    int findPosition(SettingItem search) {
        for (int i = 0; i < items.size(); i++) {
            SettingItem item = (SettingItem) items.get(i);
            if (item.key != null && item.key.equals(search.key)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        SettingItem item = (SettingItem) getItem(position);
        ((TextView) row.findViewById(R.id.setting_name)).setText(item.getDisplayName());
        TextView valueView = (TextView) row.findViewById(R.id.setting_value);
        valueView.setText(item.value == null ? "" : item.value);
        valueView.setVisibility(item.value == null ? View.GONE : View.VISIBLE);
        return row;
    }
}
