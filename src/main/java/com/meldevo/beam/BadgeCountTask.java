/*
 * Shows the message count badge on the profile screen with the given number, or hides it.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.SafeRunnable;

class BadgeCountTask extends SafeRunnable {
    final ProfileSocialFragment screen;
    final int count;

    BadgeCountTask(ProfileSocialFragment profileVcardSocialScreen, int i) {
        this.screen = profileVcardSocialScreen;
        this.count = i;
    }

    @Override
    public void doRun() {
        // A count of zero or below hides the badge with GONE, so it takes no layout space; a count
        // of 3, for example, shows "3".
        if (this.count > 0) {
            screen.messageCountText.setVisibility(View.VISIBLE);
            screen.messageCountText.setText(String.valueOf(this.count));
            return;
        }
        screen.messageCountText.setVisibility(View.GONE);
    }
}
