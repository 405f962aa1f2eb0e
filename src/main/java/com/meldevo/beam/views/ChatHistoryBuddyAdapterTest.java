package com.meldevo.beam.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meldevo.ContactEntry;
import com.meldevo.beam.R;

import java.util.HashMap;
import java.util.List;

/**
 * The contacts picked for a group chat, one cell each, with empty cells after them so at least
 * minCells show. A preselected contact is shown locked (dimmed); it cannot be removed.
 */
public class ChatHistoryBuddyAdapterTest extends ArrayAdapter {
    private final int rowLayout;
    private final int minCells;
    private HashMap selected = new HashMap();
    private HashMap preselected = new HashMap();

    public ChatHistoryBuddyAdapterTest(Context context, int rowLayout, List entries, int minCells) {
        super(context, rowLayout, entries);
        this.rowLayout = rowLayout;
        this.minCells = minCells;
    }

    public void setMaps(HashMap selected, HashMap preselected) {
        this.selected = selected;
        this.preselected = preselected;
    }

    public int getMinCells() {
        return minCells;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
        ContactEntry entry = (ContactEntry) getItem(position);
        TextView name = (TextView) row.findViewById(R.id.buddy_name);
        if (name != null) {
            name.setText(entry.uri == null ? "" : labelOf(entry));
        }
        boolean locked = entry.uri != null && preselected.containsKey(entry.uri.getUri());
        row.setAlpha(locked ? 0.5f : 1f);
        return row;
    }

    private static String labelOf(ContactEntry entry) {
        if (entry.displayName != null) {
            return entry.displayName;
        }
        if (entry.contact != null && entry.contact.displayName != null) {
            return entry.contact.displayName;
        }
        String number = entry.uri.getUsername();
        return number != null ? number : entry.uri.getUri();
    }
}
