package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

/**
 * Refreshes the back-to-call bar of the profile, with the fragment as its click listener.
 */
class InitAvatarTask extends SafeRunnable {
    final ProfileSocialFragment screen;

    InitAvatarTask(ProfileSocialFragment profileVcardSocialScreen) {
        this.screen = profileVcardSocialScreen;
    }

    @Override
    public void doRun() {
        TimeFormatter.refreshBackToCallBar(screen.activity, screen.getView(), screen);
    }
}
