/*
 * Runnable that fetches fresh info for the current transfer from the controller. It mirrors the
 * progress in the bar and in the percent label.
 */
package com.meldevo.beam;

import android.widget.ImageView;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class UpdateProgressTask extends SafeRunnable
{
    UpdateProgressTask(IncomingFileTransferActivity activity) {
        this.activity = activity;
    }

    public void doRun() {
        Log.log(new Object[] { "IncomingFileTransferActivity: UpdateProgressTask!" });
        try {
            // The stored info is replaced with the controller's latest copy, looked up by the old
            // info's ftId.
            this.activity.transferInfo = this.activity.transferController.getFileTransferInfo(this.activity.transferInfo.ftId);
            // The progress is narrowed to an int; the right boundary image switches only when it
            // equals exactly 100.
            this.activity.lastPercent = (int)this.activity.transferInfo.getProgress();
            Log.log("IncomingFileTransferActivity: current progress: currentProgressValue=", this.activity.lastPercent);
            this.activity.progressBar.setProgress(this.activity.lastPercent);
            this.activity.percentText.setText(new StringBuilder().append(this.activity.lastPercent).append("%").toString());
            if (this.activity.lastPercent == 100) {
                final ImageView view = (ImageView)this.activity.findViewById(R.id.progress_right_boundary);
                view.setImageResource(R.drawable.file_transfer_progress_right_on);
            }
        }
        catch (Exception ex) {
            Log.log(new Object[] { "IncomingFileTransfer: UpdateProgressTask: exception" });
            ex.printStackTrace();
        }
    }

    final IncomingFileTransferActivity activity;
}
