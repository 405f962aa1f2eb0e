/*
 * Acts on the choice made in the avatar source dialog: item 0 takes a photo, item 1 opens the
 * gallery picker, and any other index opens the default gallery.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.beam.app.BeamPreferenceController;
import com.meldevo.portal.controllers.UIController;

class PhotoSourceDialogListener implements DialogInterface.OnClickListener {
    final ProfileSocialFragment screen;

    PhotoSourceDialogListener(ProfileSocialFragment profileVcardSocialScreen) {
        this.screen = profileVcardSocialScreen;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (which == 0) {
            // The latest image id is recorded before the camera starts, as a baseline for later.
            screen.baselineRowId = UIController.getLatestImageId(screen.getActivity().getContentResolver());
            screen.takePhotoPath = screen.startTakePicture(false);
            // The photo path is kept in preferences under PREF_AVATAR_TAKE_PHOTO_FILE_PATH as well
            // as on the screen.
            BeamPreferenceController.putString(screen.getActivity(), "PREF_AVATAR_TAKE_PHOTO_FILE_PATH", screen.takePhotoPath);
        } else if (which == 1) {
            screen.openGalleryPicker();
        } else {
            screen.openDefaultGallery();
        }
    }
}
