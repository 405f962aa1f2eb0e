/*
 * Carries a file transfer service and its transfer info to the activity; when run, it asks the
 * activity to show the image share dialog for that transfer, with all three values fixed at
 * construction.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.FileTransferService;

class FileTransferTask2 extends SafeRunnable {
    final VideoSharePortraitActivity activity;
    final FileTransferService transfer;
    final FileTransferInfo info;


    FileTransferTask2(VideoSharePortraitActivity activity, FileTransferService transfer, FileTransferInfo info) {
        this.activity = activity;
        this.transfer = transfer;
        this.info = info;
    }


    @Override
    public void doRun() {
        activity.showImageShareDialog(transfer, info);
    }
}
