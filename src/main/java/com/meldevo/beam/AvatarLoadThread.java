/*
 * Runs the same Uri-to-avatar path as AvatarLoadRunnable, but as its own Thread: the Uri becomes a
 * file, the file is resized, and the bitmap goes to the profile screen's saveAvatar. A failure
 * posts an error message to the current activity.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.net.Uri;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

class AvatarLoadThread extends Thread {
    final ProfileSocialFragment screen;
    final Uri uri;

    AvatarLoadThread(ProfileSocialFragment profileVcardSocialScreen, Uri uri) {
        this.screen = profileVcardSocialScreen;
        this.uri = uri;
    }

    @Override
    public void run() {
        Bitmap bitmap;
        try {
            //probe the path and resize the bitmap
            String selectedFilePath = TimeFormatter.createFileFromUri(this.screen.getActivity(), this.uri);
            Log.log("FileTransferActivity: selected path = ", selectedFilePath);
            // An empty path skips resizing and saving and shows no error.
            if (!"".equals(selectedFilePath)) {
                bitmap = UIController.resizeForFileTransfer(selectedFilePath);
                screen.saveAvatar(bitmap);
            }
        } catch (Exception e) {
            UIController.postMessage(UIController.getCurrentActivity(), screen.getString(R.string.dialog_error), screen.getString(R.string.filetransfer_sent_file_failed), true);
        } finally {
            // Done in finally so the progress dialog closes after success, after an empty path and
            // after a failure alike.
            screen.dismissProgress();
        }
    }
}
