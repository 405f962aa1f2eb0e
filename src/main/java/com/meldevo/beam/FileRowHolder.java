/*
 * Caches the icon and label views of one file browser row, so the adapter looks them up only once
 * per inflated row.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class FileRowHolder {
    public ImageView icon;
    public TextView label;

    public FileRowHolder(View row) {
        icon = (ImageView) row.findViewById(R.id.icon);
        label = (TextView) row.findViewById(R.id.contact_row_name);
    }
}
