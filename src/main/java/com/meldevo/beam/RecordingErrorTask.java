/*
 * Shows an info dialog with the recording-error text on the audio recorder activity through
 * UIController.postMessage, so the error can be reported from a posted task.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.SafeRunnable;

class RecordingErrorTask extends SafeRunnable {
    final AudioRecorderActivity activity;

    RecordingErrorTask(AudioRecorderActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void doRun() {
        UIController.postMessage(activity, activity.getString(R.string.dialog_info), activity.getString(R.string.audio_recorder_recording_error), true);
    }
}
