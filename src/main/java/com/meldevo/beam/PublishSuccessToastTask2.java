/*
 * Shows the short profile-published toast at the top of the screen. Toast.makeText needs a
 * context, so the screen must still be attached when this runs.
 */
package com.meldevo.beam;

import android.view.Gravity;
import android.widget.Toast;

import com.meldevo.utils.SafeRunnable;

class PublishSuccessToastTask2 extends SafeRunnable {
    final ProfileSocialFragment screen;

    PublishSuccessToastTask2(ProfileSocialFragment profileVcardSocialScreen) {
        this.screen = profileVcardSocialScreen;
    }

    @Override
    public void doRun() {
        // Gravity.TOP, so the toast sits 240
        // px below the top.
        Toast toast = Toast.makeText(screen.getActivity(), screen.getString(R.string.profile_publish_toast), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 240);
        toast.show();
    }
}
