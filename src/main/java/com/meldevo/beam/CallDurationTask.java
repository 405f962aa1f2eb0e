package com.meldevo.beam;

import com.meldevo.utils.Log;

import java.util.TimerTask;

/**
 * Timer task that each tick recomputes elapsed call time into a reused 8-char buffer and passes it
 * to the fragment. The buffer is shared, so readers see it change on the next tick.
 */
class CallDurationTask extends TimerTask {

    private final long startTime;
    private final VoiceCallFragment owner;
    private final char[] timeChars = new char[8];
    private boolean hourReached = false;
    private int elapsedSeconds;

    CallDurationTask(final long startTime, final VoiceCallFragment owner) {
        this.startTime = startTime;
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            updateElapsed();

            if (owner != null) {
                owner.updateCallDuration(this, timeChars, checkHourReached());
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Tell if hour has been reached since last iteration
     * <p>
     * elapsedSeconds set in call to updateElapsed()
     *
     * @return true if first time we've hit an hour recently
     */
    private boolean checkHourReached() {
        // True only once: on the first run at or past 3600 seconds. The flag stays set, so every
        // later run returns false.
        final boolean res = elapsedSeconds >= 60 * 60 && !hourReached;

        if (res) {
            hourReached = true;
        }

        return res;
    }


    /**
     * update the elapsed seconds and format them into timeChars
     */
    private void updateElapsed() {
        //get about how many seconds have passed
        elapsedSeconds =(int)( System.currentTimeMillis() - startTime)/ 1000;
        TimeFormatter.formatDuration(elapsedSeconds, timeChars);
    }

    public int getStartIndex() {
        // Below one hour the visible text starts at index 3 of the buffer; from 3600 seconds on it
        // starts at 0.
        final int startIndex = elapsedSeconds >= 3600 ? 0 : 3;

        Log.log("VoiceCallFragment: getStartIndex() : ", startIndex);

        return startIndex;
    }

    public int remainingFrom(final int pos) {
        // For example, pos 3 leaves 5 of the 8 buffer chars.
        final int remainingFrom = timeChars.length - pos;

        Log.log("VoiceCallFragment: getStartIndex() : ", remainingFrom);

        return remainingFrom;
    }

    final char[] getTimeChars() {
        // Recomputes first, so callers outside the timer get the current time rather than the last
        // tick's.
        updateElapsed();

        return this.timeChars;
    }
}
