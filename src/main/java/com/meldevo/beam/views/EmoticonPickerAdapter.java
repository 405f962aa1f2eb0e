/*
 * Binds EmoticonElement items to grid cells. Each new cell inflates view_all_emoticon_row and
 * stores its icon and layout in a holder set as the view's tag, so recycled cells skip the
 * lookups. Each bind then shows the element's icon resource, or an empty, disabled cell for a
 * disabled element.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldevo.beam.R;
import com.meldevo.beam.views.EmoticonPickerDialog.EmoticonElement;

import java.util.List;

public class EmoticonPickerAdapter extends ArrayAdapter {
    private final Context context;

    public EmoticonPickerAdapter(Context context, int layoutResourceId, List objects) {
        super(context, layoutResourceId, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        EmoticonElementHolder holder = null;

        if (convertView == null) {
            LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            // Inflating with a null parent drops the row root's layout parameters.
            row = inflater.inflate(R.layout.view_all_emoticon_row, null);

            holder = new EmoticonElementHolder();

            holder.icon = ((ImageView) row.findViewById(R.id.emoticon_btn));

            holder.layout = (RelativeLayout) row.findViewById(R.id.emoticon_layout);

            row.setTag(holder);
        } else {
            holder = (EmoticonElementHolder) row.getTag();
        }

        // Every item must be an EmoticonElement, or this cast fails.
        EmoticonElement elem = (EmoticonElement) getItem(position);

        // Both branches reset enabled state, image and visibility, because a recycled row would
        // otherwise keep what its previous element set.
        if (elem.disabled == true) {
            // placeholder cells stay empty and disabled
            holder.layout.setEnabled(false);
            holder.icon.setImageResource(0);
            holder.icon.setVisibility(View.INVISIBLE);
        } else {
            holder.layout.setEnabled(true);
            holder.icon.setImageResource(elem.iconResId);
            holder.icon.setVisibility(View.VISIBLE);
        }
        return row;
    }
}
