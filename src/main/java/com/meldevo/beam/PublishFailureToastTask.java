/*
 * Shows a short publish-failed toast near the top of the screen, 240 pixels down. getActivity must
 * return an attached activity when this runs.
 */
package com.meldevo.beam;

import android.view.Gravity;
import android.widget.Toast;

import com.meldevo.utils.SafeRunnable;

class PublishFailureToastTask extends SafeRunnable {
    final ProfileSocialFragment screen;

    PublishFailureToastTask(ProfileSocialFragment profileVcardSocialScreen) {
        this.screen = profileVcardSocialScreen;
    }

    @Override
    public void doRun() {
        Toast toast = Toast.makeText(screen.getActivity(), screen.getString(R.string.profile_publish_failed), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 240);
        toast.show();
    }
}
