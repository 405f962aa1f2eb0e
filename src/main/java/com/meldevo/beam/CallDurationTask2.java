/*
 * Repeating timer task that keeps a call-duration label up to date. Each tick on the timer thread
 * formats the elapsed time into a shared StringBuilder. It then posts CallDurationUpdateTask to
 * the label, so the text is set on the UI thread. When the session is null or leaves the listed
 * states, the task cancels itself.
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;

import java.util.TimerTask;

import oblafen.mmtel.MMtelSession;

class CallDurationTask2 extends TimerTask
{
    CallDurationTask2(IncomingCallOverlayActivity activity, MMtelSession session) {
        this.activity = activity;
        this.durationBuilder = new StringBuilder();
        // -1 means the timestamp is not known yet; getCallDurationText asks the session again
        // while the value is still -1.
        this.activeTimestamp = -1L;
        this.session = session;
        // Because the timestamp is read here, session must not be null at construction.
        this.activeTimestamp = this.session.getActiveTimestamp();
    }

    public void run() {
        try {
            // States 1, 11 and 10 keep the timer running; any other state stops it.
            if (this.session != null && (this.session.getState() == 1 || this.session.getState() == 11 || this.session.getState() == 10)) {
                final String durationText = this.getCallDurationText();
                // A null text means no positive active timestamp is known yet, so the label is
                // left alone on this tick.
                if (durationText != null && this.activity.durationText != null) {
                    this.activity.durationText.post((Runnable)new CallDurationUpdateTask(this));
                }
            }
            else {
                Log.log(new Object[] { "UpdateCallDurationTask: run: session over, canceling task" });
                this.cancel();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    final String getCallDurationText() {
        Log.log(new Object[] { "ChatActivity: getCallDurationText 0" });
        // After this retry, a zero or negative timestamp makes the method return null.
        if (this.activeTimestamp == -1L) {
            Log.log(new Object[] { "ChatActivity: getCallDurationText 1" });
            this.activeTimestamp = this.session.getActiveTimestamp();
        }
        String string = null;
        if (this.activeTimestamp > 0L) {
            Log.log(new Object[] { "ChatActivity: getCallDurationText 4" });
            // Example: 125000 ms elapsed gives elapsedSeconds=125, minutes 2 and seconds 5, shown as "02:05".
            // Minutes wrap at 60, so hours are not shown.
            final int elapsedSeconds = (int)(System.currentTimeMillis() - this.activeTimestamp) / 1000;
            final int seconds = elapsedSeconds % 60;
            final int minutes = elapsedSeconds / 60 % 60;
            this.durationBuilder.setLength(0);
            if (minutes < 10) {
                this.durationBuilder.append('0');
            }
            this.durationBuilder.append(minutes);
            this.durationBuilder.append(':');
            if (seconds < 10) {
                this.durationBuilder.append('0');
            }
            this.durationBuilder.append(seconds);
            string = this.durationBuilder.toString();
        }
        return string;
    }

    final IncomingCallOverlayActivity activity;
    final StringBuilder durationBuilder;
    private long activeTimestamp;
    private final MMtelSession session;
}
