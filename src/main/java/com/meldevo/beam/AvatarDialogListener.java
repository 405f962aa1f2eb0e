/*
 * Handles the choice made in the dialog from ProfileVcardFragment.showAvatarDialog: index 0 starts
 * the camera, 1 opens the image picker, and any other index opens the default avatar screen.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.beam.app.BeamPreferenceController;
import com.meldevo.portal.controllers.UIController;

class AvatarDialogListener implements DialogInterface.OnClickListener {

  final ProfileVcardFragment fragment;

  AvatarDialogListener(ProfileVcardFragment fragment) { this.fragment = fragment; }

  @Override public void onClick(DialogInterface dialog, int which) {
    if (which == 0) {
      // Recorded before the camera starts so handleCapturedPhoto can tell whether a newer image
      // row appeared afterwards.
      fragment.latestPhotoRowId = UIController.getLatestImageId(fragment.getActivity().getContentResolver());
      fragment.takePhotoFilePath = fragment.startTakePicture(false);
      BeamPreferenceController.putString(fragment.getActivity(), "PREF_AVATAR_TAKE_PHOTO_FILE_PATH",
                                         fragment.takePhotoFilePath);
    }
    else if (which == 1) {
      fragment.openGallery();
    }
    else {
      fragment.openDefaultGallery();
    }
  }
}
