/*
 * Runs the same load, resize and save steps as FileLoadRunnable, but as a Thread subclass, for
 * Uris from the two remote provider prefixes the fragment checks after a cursor answered. The
 * fragment shows its progress dialog before start, and the finally block hides it.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.net.Uri;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

class FileLoadThread extends Thread {

  final ProfileVcardFragment fragment;
  final Uri uri;

  FileLoadThread(ProfileVcardFragment fragment, Uri uri) {
    this.fragment = fragment;
    this.uri = uri;
  }

  @Override
  public void run() {
    try {
      String filePath = TimeFormatter.createFileFromUri(fragment.getActivity(), uri);
      Log.log("FileTransferActivity: selected path = ", filePath);
      if(!"".equals(filePath)){
        Bitmap bitmap = UIController.resizeForFileTransfer(filePath);
        fragment.saveAvatar(bitmap);
      }
    }
    catch (Exception e) {
      fragment.showErrorDialog(UIController.getCurrentActivity(), fragment.getString(R.string.dialog_error), fragment.getString(R.string.filetransfer_sent_file_failed));
    }
    finally { fragment.hideProgress(); }
  }
}
