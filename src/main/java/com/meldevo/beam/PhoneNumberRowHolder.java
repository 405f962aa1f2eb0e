/*
 * Holds the three child views of one phone number row so PhoneNumberAdapter can refill them on
 * reuse.
 */
package com.meldevo.beam;

import android.widget.ImageView;
import android.widget.TextView;

class PhoneNumberRowHolder {
    public TextView typeView;
    public TextView numberView;
    public ImageView rcsIcon;
}
