package com.meldevo.beam;

import android.widget.Toast;

import com.meldevo.utils.SafeRunnable;

class PublishSuccessToastTask2 extends SafeRunnable {
    final ProfileSocialFragment screen;

    PublishSuccessToastTask2(ProfileSocialFragment profileVcardSocialScreen) {
        this.screen = profileVcardSocialScreen;
    }

    @Override
    public void doRun() {
        // A duration of 0 is Toast.LENGTH_SHORT. Gravity 48 is Gravity.TOP, so the toast sits 240
        // px below the top.
        Toast toast = Toast.makeText(screen.getActivity(), screen.getString(R.string.profile_publish_toast), 0);
        toast.setGravity(48, 0, 240);
        toast.show();
    }
}
