/*
 * Re-enables the profile screen's tagline edit field so the user can type into it again.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class EnableButtonTask extends SafeRunnable {
    final ProfileSocialFragment screen;

    EnableButtonTask(ProfileSocialFragment profileVcardSocialScreen) {
        this.screen = profileVcardSocialScreen;
    }

    @Override
    public void doRun() {
        screen.taglineEdit.setEnabled(true);
    }
}
