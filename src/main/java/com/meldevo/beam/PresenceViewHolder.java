/*
 * Caches the four views of one presence dialog row, so PresenceAdapter skips repeated findViewById
 * lookups.
 */
package com.meldevo.beam;

import android.widget.ImageView;
import android.widget.TextView;

class PresenceViewHolder {
    ImageView checkmark;
    ImageView stateImage;
    TextView nameView;
    TextView nameBoldView;

    PresenceViewHolder() {
    }
}
