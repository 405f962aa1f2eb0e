/*
 * Shows the profile's message count badge with the count as its text when the count is positive.
 * For zero or a negative count it hides the badge.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.TextView;

import com.meldevo.utils.SafeRunnable;

class MessageCountBadgeTask extends SafeRunnable {
    
    ProfileActivity activity;
    int count;
    
    MessageCountBadgeTask(ProfileActivity activity, int count) {
        this.activity = activity;
        this.count = count;
    }

    public void doRun() {
        if (count > 0) {
            activity.findViewById(R.id.profile_message_count).setVisibility(View.VISIBLE);
            ((TextView)activity.findViewById(R.id.profile_message_count)).setText(String.valueOf(count));
        } else {
            // Uses GONE rather than INVISIBLE, so the hidden badge takes up no layout space.
            activity.findViewById(R.id.profile_message_count).setVisibility(View.GONE);
        }
    }
}
