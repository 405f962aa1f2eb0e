/*
 * Loads the editor's contacts on the calling thread, then posts an EditorAdapterUpdater to the
 * activity's handler to display them.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class EditorLoadTask extends SafeRunnable {
    final ContactGroupEditorActivity activity;

    EditorLoadTask(ContactGroupEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        activity.loadContacts();
        activity.handler.post(new EditorAdapterUpdater(this));
    }
}
