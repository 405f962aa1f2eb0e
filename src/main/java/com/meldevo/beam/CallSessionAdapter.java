/*
 * List adapter for the call session picker that binds each CallSessionItem to a row showing the
 * remote display name, the numeric session state as text and a check box. The check box reflects
 * whether the item's remote URI is a key in the dialog's selected map, so the dialog owns
 * selection state and the adapter only mirrors it.
 */
package com.meldevo.beam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.meldevo.utils.Log;

class CallSessionAdapter extends ArrayAdapter {

    final CallSessionPickerDialog dialog;
    private final int itemLayout;

    public CallSessionAdapter(CallSessionPickerDialog contactPickerDialog, Context context, int itemLayout) {
        super(context, itemLayout);
        this.dialog = contactPickerDialog;
        this.itemLayout = itemLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.log("CallSessionPickerDialog: CallSessionAdapter: getView:");
        View view = convertView;
        // Row views are recycled; a new one is inflated only when the list supplies none.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(itemLayout, null);
        }

        CallSessionItem item = (CallSessionItem)getItem(position);
        ((TextView)view.findViewById(R.id.call_session_name)).setText(item.displayName);
        ((TextView)view.findViewById(R.id.call_session_type)).setText(String.valueOf(item.state));

        final boolean isSelected = dialog.selected.containsKey(item.remoteUri);
        final CheckBox checkBox = (CheckBox)view.findViewById(R.id.call_session_checkbox);
        checkBox.setChecked(isSelected);
        return view;
    }
}
