/*
 * Holds one contact row's avatar, badge, divider and name views, stored as the row's tag so
 * recycled rows can reuse them.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class RowHolder
{
    public ImageView avatar;
    public ImageView badgeIcon;
    public View divider;
    public TextView nameView;
}
