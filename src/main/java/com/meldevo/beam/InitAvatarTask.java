package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

/**
 * Hands avatar setup to TimeFormatter with the fragment's activity and the fragment itself.
 */
class InitAvatarTask extends SafeRunnable {
    final ProfileSocialFragment screen;

    InitAvatarTask(ProfileSocialFragment profileVcardSocialScreen) {
        this.screen = profileVcardSocialScreen;
    }

    @Override
    public void doRun() {
        TimeFormatter.initAvatar(screen.activity, screen);
    }
}
