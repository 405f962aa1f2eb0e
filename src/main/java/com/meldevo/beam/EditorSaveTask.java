/*
 * Timer task that shows the progress bar, then adds either the search results (picker index 0) or
 * the selected contacts (index 1) to the group. It then hides the bar and finishes the activity
 * with RESULT_OK.
 */
package com.meldevo.beam;

import android.app.Activity;

import java.util.TimerTask;

class EditorSaveTask extends TimerTask {
    final ContactGroupEditorActivity activity;

    EditorSaveTask(ContactGroupEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new ProgressShowRunnable(this));

        if (activity.groupPickerBuilder.selectedIndex == 0) {
            activity.addSearchResultsToGroup();
        } else if (activity.groupPickerBuilder.selectedIndex == 1) {
            activity.addSelectedToGroup();
        }

        activity.runOnUiThread(new ProgressHideRunnable(this));
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
