package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ProfileCheckTask extends SafeRunnable {

  final ProfileActivityTemp activity;

  ProfileCheckTask(ProfileActivityTemp activity) {
    this.activity = activity;
  }

  @Override
  public void doRun() {
    // Unsaved card changes are saved before the picker opens. Either way the picker is launched.
    if (activity.contactCard.isModified()) {
      activity.contactCard.confirmSave(true);

      // Launch Contact Picker to pick a contact
      activity.launchContactPicker();

    } else {
      // Launch Contact Picker to pick a contact
      activity.launchContactPicker();
    }
  }
}
