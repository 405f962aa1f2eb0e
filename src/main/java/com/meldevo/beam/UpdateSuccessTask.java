/*
 * Runnable that sets the file-transfer activity's state to 2, redraws it and fills the progress
 * bar. For image files it shows an animated thumbnail of the file at the transfer's path. It then
 * announces the change for the transfer's id.
 */
package com.meldevo.beam;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class UpdateSuccessTask extends SafeRunnable
{
    UpdateSuccessTask(IncomingFileTransferActivity activity) {
        this.activity = activity;
    }

    public void doRun() {
        this.activity.state = 2;
        this.activity.refreshUI();
        this.activity.progressBar.setProgress(100);
        final String mimeTypeFromPath = UIController.getMimeTypeFromPath(this.activity.transferInfo.filepath);
        Log.log("IncomingFileTransferActivity: UpdateSuccessTask: mimeType : ", mimeTypeFromPath);
        // The MIME type comes from the file path; a null type, or one outside image/, gets no
        // thumbnail.
        if (mimeTypeFromPath != null && mimeTypeFromPath.startsWith("image/")) {
            // The bitmap is loaded with 400 and 300 as its size arguments before the thumbnail
            // view is shown and animated.
            final Bitmap loadBitmap = UIController.loadBitmap(this.activity.transferInfo.filepath, 400, 300);
            Log.log("IncomingFileTransferActivity: UpdateSuccessTask: path : ", this.activity.transferInfo.filepath);
            final ImageView imageView = (ImageView)this.activity.findViewById(R.id.filetransfer_thumb);
            imageView.setImageBitmap(loadBitmap);
            imageView.setVisibility(View.VISIBLE);
            imageView.startAnimation(AnimationUtils.loadAnimation((Context)this.activity, R.anim.camera_snapshot_opening));
        }
        // Runs for every file type, after any thumbnail work.
        BeamApp.notifyUserChanged(this.activity.transferInfo.ftId);
        Log.log(new Object[] { "FileTransferActivity: udpdate success done" });
    }

    final IncomingFileTransferActivity activity;
}
