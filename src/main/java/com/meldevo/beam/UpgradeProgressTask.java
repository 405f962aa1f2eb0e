/*
 * Updates UpgradeActivity's progress bar and percentage text from the byte counts that
 * DownloadUpgradeTask writes. It shows a size-unknown text when the total is zero or less.
 */
package com.meldevo.beam;

import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.utils.SafeRunnable;

class UpgradeProgressTask extends SafeRunnable {

   final UpgradeActivity activity;

   UpgradeProgressTask(UpgradeActivity activity) {
      this.activity = activity;
   }

   @Override
   public void doRun() {
      int percentage;
      if (activity.lastProgress > 0) {
         // The long cast avoids int overflow: progress 30000000 times 100 is beyond the int range,
         // and with lastProgress 60000000 the result is 50.
         percentage = (int) ((long) activity.progress * 100 / activity.lastProgress);
         activity.progressBar.setProgress(percentage);
       
         activity.percentText.setText(percentage + "%");
         // Only an exact 100 switches the right boundary image and sets the downloading text to
         // Finished.
         if (percentage == 100) {
            ((ImageView) activity.findViewById(R.id.progress_right_boundary))
            .setImageResource(R.drawable.file_transfer_progress_right_on);
             ((TextView) activity.findViewById(R.id.system_upgrade_text_downloading))
             .setText("Finished");
         }
      } else {
         activity.percentText.setText(activity.getString(R.string.system_upgrade_size_unknown));
      }
     
   }
}
