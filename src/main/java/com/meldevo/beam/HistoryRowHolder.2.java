package com.meldevo.beam;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.utils.StyleHelper;

/**
 * Caches the row's child views so the adapter skips repeated findViewById calls.
 */
class HistoryRowHolder {

    public TextView dateView;
    public TextView messageView;
    public ImageView avatarView;
    public TextView nameView;
    public TextView unreadBadgeView;
    public TextView composingView;
    public AnimationDrawable composingAnimation;
    public ImageView contactBadgeView;

    HistoryRowHolder(View view) {
        this.avatarView = (ImageView) view.findViewById(R.id.history_row_avatar);
        this.dateView = (TextView) view.findViewById(R.id.history_row_date);
        this.messageView = (TextView) view.findViewById(R.id.history_row_message);
        this.nameView = (TextView) view.findViewById(R.id.history_row_name);
        this.unreadBadgeView = (TextView) view.findViewById(R.id.history_row_unread_badge);
        this.composingView = (TextView) view.findViewById(R.id.is_composing);
        // The composing animation is the first compound drawable of composingView, so the layout
        // must contain is_composing.
        this.composingAnimation = StyleHelper.getCompoundDrawableAt(composingView, 0);
        this.contactBadgeView = (ImageView) view.findViewById(R.id.contact_row_badge_icon);
    }
}
