package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

/**
 * Shows part of a shared character buffer.
 */
class DurationUpdateTask extends SafeRunnable {
    final VoiceCallFragment fragment;
    final char[] text;

    DurationUpdateTask(VoiceCallFragment fragment, char[] text) {
        this.fragment= fragment;
        this.text = text;
    }


    @Override
    public void doRun() {
        Log.info("VoiceCallFragment: updateDurationText: doRun: ");
        // Start and length are read when the task runs, not when it is posted.
        int startTime = fragment.callDurationTask.getStartIndex();
        int endTime = fragment.callDurationTask.remainingFrom(startTime);
        // The third argument of setText is a length, so remainingFrom's result counts characters from
        // startTime.
        fragment.callDurationText.setText(text, startTime, endTime);
    }
}
