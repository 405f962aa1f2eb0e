/*
 * Runs on the activity's handler and binds the contact card after VCardLoadTask has filled the
 * vcard.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class VCardDisplayTask extends SafeRunnable {

  final VCardLoadTask loader;

  VCardDisplayTask(VCardLoadTask loader) {
    this.loader = loader;
  }

  @Override
  public void doRun() {
    loader.activity.bindContactCard();
  }
}
