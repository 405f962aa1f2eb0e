/*
 * Feeds the presence chooser dialog with four rows, each pairing a presence id with its icon by
 * index. For each row it reuses or inflates a row view with a view holder and sets the icon. When
 * the row's id equals the screen's current presence state, the name shows in bold with a visible
 * checkmark; otherwise it shows in plain text with the checkmark invisible.
 */
package com.meldevo.beam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class PresenceAdapter extends BaseAdapter {
    final ProfileSocialFragment screen;
    /**
     * Parallel to presenceIcons: index i in both arrays describes the same row, so the two arrays
     * must keep the same length and order.
     */
    private final int[] presenceIds = new int[]{2, 4, 1, 5};
    private final int[] presenceIcons = new int[]{R.drawable.pres_online, R.drawable.pres_away, R.drawable.pres_busy, R.drawable.pres_unavailable};

    PresenceAdapter(ProfileSocialFragment profileVcardSocialScreen) {
        this.screen = profileVcardSocialScreen;
    }

    public int getCount() {
        return this.presenceIds.length;
    }

    public Object getItem(int i) {
        // The item is the presence id, not the position, and PresenceItemClickListener reads it
        // back as an Integer.
        return Integer.valueOf(this.presenceIds[i]);
    }

    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    public View getView(int position, View view, ViewGroup parent) {
        PresenceViewHolder holder;
        Context context = screen.getActivity();
        if (view == null) {
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.profile_social_presence_dialog_item, null);
            holder = new PresenceViewHolder();
            holder.checkmark = (ImageView) view.findViewById(R.id.presence_state_checkmark);
            holder.stateImage = (ImageView) view.findViewById(R.id.presence_state_image);
            holder.nameView = (TextView) view.findViewById(R.id.presence_state_name);
            holder.nameBoldView = (TextView) view.findViewById(R.id.presence_state_name_bold);
            view.setTag(holder);
        } else {
            holder = (PresenceViewHolder) view.getTag();
        }
        holder.stateImage.setImageResource(this.presenceIcons[position]);
        // With presenceState 4, for example, only row 1 is checked and bold.
        if (screen.presenceState == this.presenceIds[position]) {
            holder.checkmark.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.GONE);
            holder.nameBoldView.setVisibility(View.VISIBLE);
            holder.nameBoldView.setText(screen.presenceText(this.presenceIds[position]));
        } else {
            // INVISIBLE rather than GONE keeps the checkmark's space reserved in unchecked rows.
            holder.checkmark.setVisibility(View.INVISIBLE);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameBoldView.setVisibility(View.GONE);
            holder.nameView.setText(screen.presenceText(this.presenceIds[position]));
        }
        return view;
    }
}
