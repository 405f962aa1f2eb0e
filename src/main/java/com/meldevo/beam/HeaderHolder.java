/*
 * Caches a group header's indicator, expand button and title views on the view's tag.
 */
package com.meldevo.beam;

import android.widget.ImageView;
import android.widget.TextView;

class HeaderHolder
{
    public ImageView indicator;
    public ImageView expandButton;
    public TextView title;
}
