/*
 * Wraps the screen's refreshPublishText in a SafeRunnable, so it can be handed to runOnUiThread or
 * a handler and refresh the publish text there.
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class PublishTextUpdateTask extends SafeRunnable {
    final ProfileSocialFragment screen;

    PublishTextUpdateTask(ProfileSocialFragment profileVcardSocialScreen) {
        this.screen = profileVcardSocialScreen;
    }

    @Override
    public void doRun() {
        Log.log("ProfileVcardSocialScreen: update text publish on uithread");
        screen.refreshPublishText();
    }
}
