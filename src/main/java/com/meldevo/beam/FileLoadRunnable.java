/*
 * Copies a picked image Uri to a local file, resizes it and starts saving it as the avatar, on the
 * thread ProfileVcardFragment starts when no cursor answered for the Uri. An empty path skips the
 * save, any exception shows an error dialog, and the progress dialog is hidden whatever the
 * outcome.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.net.Uri;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

class FileLoadRunnable implements Runnable {

  final ProfileVcardFragment fragment;
  final Uri uri;

  FileLoadRunnable(ProfileVcardFragment fragment, Uri uri) {
    this.fragment = fragment;
    this.uri = uri;
  }

  @Override
  public void run() {
    try {
      String filePath = TimeFormatter.createFileFromUri(fragment.getActivity(), uri);
      Log.log("FiletransferActivity: selected path = ", filePath);
      if(!"".equals(filePath)){
        Bitmap bitmap = UIController.resizeForFileTransfer(filePath);
        fragment.saveAvatar(bitmap);
      }
    } catch (Exception e) {
      fragment.showErrorDialog(UIController.getCurrentActivity(), fragment.getString(R.string.dialog_error), fragment.getString(R.string.filetransfer_sent_file_failed));
    } finally {
      fragment.hideProgress();
    }
  }
}
