package com.meldevo.beam;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches a phone line row's child views so the adapter looks them up only once per row.
 */
class PhoneLineViewHolder {
    public TextView numberView;
    public TextView typeView;
    public ImageView iconView;
}
