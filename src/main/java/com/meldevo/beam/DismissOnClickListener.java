/*
 * The positive button handler for the share error alert. It dismisses the dialog and leaves the
 * stored task unused.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class DismissOnClickListener implements DialogInterface.OnClickListener {
  final ShareErrorTask task;
  DismissOnClickListener(ShareErrorTask task) {
    this.task = task;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
