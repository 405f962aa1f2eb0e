/*
 * Turns a picked image Uri into a local file path, resizes that file into a bitmap and hands it to
 * the profile screen to save as the avatar. Any exception posts an error dialog to the current
 * activity. The screen's progress dialog is dismissed in every case through the finally block.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.net.Uri;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

class AvatarLoadRunnable implements Runnable {
    final ProfileSocialFragment screen;
    final Uri uri;

    AvatarLoadRunnable(ProfileSocialFragment profileVcardSocialScreen, Uri uri) {
        this.screen = profileVcardSocialScreen;
        this.uri = uri;
    }

    @Override
    public void run() {
        //probe the path and resize the bitmap
        Bitmap selectedBitmap = null;
        try {
            String selectedFilePath = TimeFormatter.createFileFromUri(this.screen.getActivity(), this.uri);
            Log.log("FiletransferActivity: selected path = ", selectedFilePath);
            // An empty path skips resizing and saving and shows no error message.
            if (!"".equals(selectedFilePath)) {
                //resize the bitmap
                selectedBitmap = UIController.resizeForFileTransfer(selectedFilePath);
                screen.saveAvatar(selectedBitmap);
            }
        } catch (Exception e) {
            UIController.postMessage(UIController.getCurrentActivity(), screen.getString(R.string.dialog_error), screen.getString(R.string.filetransfer_sent_file_failed), true);
        } finally {
            //hide in progress dialog
            screen.dismissProgress();
        }
    }
}
