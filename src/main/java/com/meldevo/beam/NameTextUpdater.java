/*
 * UI-thread step that writes the saved group name from its ContactGroupNameSaveTask into the top
 * bar edit field.
 */
package com.meldevo.beam;

class NameTextUpdater implements Runnable {
    final ContactGroupNameSaveTask task;

    NameTextUpdater(ContactGroupNameSaveTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.topBarEdit.setText(task.groupName);
    }
}
